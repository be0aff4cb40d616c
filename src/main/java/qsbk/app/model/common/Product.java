/*
 * A serializable purchase line with id, quantity, name and a money total kept as text.
 */
package qsbk.app.model.common;

public class Product extends QbBean {
	public String id;
	public int count;
	public String name;
	public String totalMoney;

	public Product() {
		super();
	}
	public Product(String name, String id, int count, String totalMoney) {
		super();
		this.name = name;
		this.id = id;
		this.count = count;
		this.totalMoney = totalMoney;
	}
	/**
	 * Parses the stored text on each call, so "12.50" gives 12.5. Non-numeric text throws
	 * NumberFormatException, and null throws NullPointerException.
	 */
	public double totalMoney() {
		return Double.parseDouble(totalMoney);
	}
}
