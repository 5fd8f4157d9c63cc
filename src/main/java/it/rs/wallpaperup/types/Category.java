package it.rs.wallpaperup.types;

/**
 * Holds the URL for a category's wallpaper list and the URL for its page count, plus two display
 * flags. Nothing here is checked or derived.
 */
public class Category {
	
	/**
	 * Both constants end at "category_id/" and contain no id themselves. Nothing in this class
	 * completes them.
	 */
	public static final String DEFAULT_CATEGORY_URL = "http://www.site.example/api/wallpapers/type/category/category_id/";
	public static final String DEFAULT_CATEGORY_PAGE_NUMBERS_URL = "http://www.site.example/api/total_pages_nr/type/category/category_id/";
	
	/**
	 * Stays 0 until setSpecialId is called. Neither constructor sets it.
	 */
	protected int special_id = 0;
	protected String url;
	protected String page_numbers_url;
	protected String name;
	/**
	 * Both flags default to false. Only the four-argument constructor sets isMasterCategory, and
	 * isInfoCategory is set only through its setter.
	 */
	protected boolean isMasterCategory = false;
	protected boolean isInfoCategory = false;
	
	/**
	 * COSTRUTTORE
	 * @param url, String contenente l'url relativo alla categoria
	 * @param page_numbers_url, String contenente l'url per ottenere il totale delle pagine
	 * @param name, String contenente il nome della categoria
	 */
	public Category(String url, String page_numbers_url, String name)
	{
		// Leaves isMasterCategory false.
		this.url = url;
		this.page_numbers_url = page_numbers_url;
		this.name = name;
	}
	
	/**
	 * COSTRUTTORE
	 * @param url, String contenente l'url relativo alla categoria
	 * @param page_numbers_url, String contenente l'url per ottenere il totale delle pagine
	 * @param name, String contenente il nome della categoria
	 * @param isMasterCategory, Booleano che afferma se la categoria è quella principale
	 */
	public Category(String url, String page_numbers_url, String name,
			boolean isMasterCategory)
		{
			this.url = url;
			this.page_numbers_url = page_numbers_url;
			this.name = name;
			this.isMasterCategory = isMasterCategory;
		}
	
	/**
	 * METODO PER IMPOSTARE L'URL RELATIVO ALLA CATEGORIA
	 * @param url, String contenente l'url relativo alla categoria
	 */
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	/**
	 * METODO PER RECUPERARE L'URL RELATIVO ALLA CATEGORIA
	 * @return
	 */
	public String getUrl()
	{
		return url;
	}
	
	/**
	 * METODO PER IMPOSTARE L'URL, RELATIVO AL CALCOLO DEL NUMERO DI PAGINE,
	 * DELLA CATEGORIA
	 * @param page_numbers_url, String contenente l'url relativo al calcolo del numero di pagine
	 */
	public void setPageNumbersUrl(String page_numbers_url)
	{
		this.page_numbers_url = page_numbers_url;
	}
	
	/**
	 * METODO PER RECUPERARE L'URL RELATIVO AL CALCOLO DEL NUMERO DI PAGINE
	 * @return
	 */
	public String getPageNumbersUrl()
	{
		return page_numbers_url;
	}
	
	/**
	 * METODO PER IMPOSTARE IL NOME DA ASSOCIARE ALLA CATEGORIA
	 * @param name, String contenente il nome da associare alla categoria
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * METODO PER OTTENERE IL NOME DELLA CATEGORIA
	 * @return, String contenente il nome della categoria
	 */
	public String getName()
	{
		return name;
	}
    
    public void setSpecialId(int id)
	{
		this.special_id = id;
	}
    
    public int getSpecialId()
	{
		return special_id;
	}
	
	/**
	 * METODO PER IMPOSTARE SE LA CATEGORIA E' MASTER OPPURE NO
	 * @param is_master, boolean relativo alla master category e non
	 */
	public void setIsMasterCategory(boolean is_master)
	{
		this.isMasterCategory = is_master;
	}
	
	/**
	 * METODO PER CAPIRE SE LA CATEGORIA E' MASTER OPPURE NO
	 * @return, boolean relativo alla master category e non
	 */
	public boolean isMasterCategory()
	{
		return isMasterCategory;
	}
	
	/**
	 * METODO PER IMPOSTARE SE LA CATEGORIA E' INFO OPPURE NO
	 * @param is_info, boolean relativo alla info category e non
	 */
	public void setIsInfoCategory(boolean is_info)
	{
		this.isInfoCategory = is_info;
	}
	
	/**
	 * METODO PER CAPIRE SE LA CATEGORIA E' INFO OPPURE NO
	 * @return, boolean relativo alla info category e non
	 */
	public boolean isInfoCategory()
	{
		return isInfoCategory;
	}
}
