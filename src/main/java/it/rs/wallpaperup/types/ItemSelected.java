package it.rs.wallpaperup.types;

/**
 * @details 
 * 			Classe che permette di notificare
 * 			quale item è stato selezionato
 * 			all'interno della GridView degli 
 * 			items
 */
public class ItemSelected {
	/**
	 * Public and mutable, and the value is not range-checked.
	 */
	public int pos;
	
	/**
	 * 
	 * @param pos, int, posizione dell'item cliccato
	 */
	public ItemSelected(int pos)
	{
		this.pos = pos;
	}
}
