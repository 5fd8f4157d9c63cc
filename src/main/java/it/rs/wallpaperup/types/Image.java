package it.rs.wallpaperup.types;

import java.util.ArrayList;

/**
 * Plain holder for one image's data, with every numeric value kept as a string.
 */
public class Image {
	
	public String url;
	public String thumb_url;
	public String id;
	public String member_id;
	public String title;
	public String category;
	public String width;
	public String height;
	public String date;
	public String downloads;
	public String views;
	public String rating;
	public String fav;
	
	/**
	 * getColors returns null until setColors has been called.
	 */
	public ArrayList<String> colors = null;
	
	/**
	 * METODO PER RITORNARE UN ARRAYLIST
	 * CONTENENTE LE INFOMAZIONI DELLA FOTO
	 * @return, ArrayList<String> contenente tutte le informazioni della foto
	 */
	public ArrayList<String> getArrayListInfo()
	{
		// This order is the contract for decodeArrayList: 13 entries at indices 0 to 12. Change
		// both methods together.
		ArrayList<String> ar = new ArrayList<String>();
		ar.add(url);
		ar.add(thumb_url);
		ar.add(id);
		ar.add(member_id);
		ar.add(title);
		ar.add(category);
		ar.add(width);
		ar.add(height);
		ar.add(date);
		ar.add(downloads);
		ar.add(views);
		ar.add(rating);
		ar.add(fav);
		return ar;
	}
	
	/**
	 * METODO PER DECODIFICARE L'ARRAYLIST E EFFETTUARE IL POPOLAMENTO
	 * DELLE VARIABILI
	 * @param ar, ArrayList<String> contenente tutte le informazioni della foto
	 */
	public void decodeArrayList(ArrayList<String> ar)
	{
		// Expects a list in the order produced by getArrayListInfo. Colors are not part of it and
		// stay unchanged.
		this.url = ar.get(0);
		this.thumb_url = ar.get(1);
		this.id = ar.get(2);
		this.member_id = ar.get(3);
		this.title = ar.get(4);
		this.category = ar.get(5);
		this.width = ar.get(6);
		this.height = ar.get(7);
		this.date = ar.get(8);
		this.downloads = ar.get(9);
		this.views = ar.get(10);
		this.rating = ar.get(11);
		this.fav = ar.get(12);
	}

    public void setColors(ArrayList<String> colors){
        // Keeps a reference to the caller's list, so later changes to that list show up here.
        this.colors = colors;
    }

    public ArrayList<String> getColors(){
        return colors;
    }

    public String getColor(int pos){
        return colors.get(pos);
    }
}
