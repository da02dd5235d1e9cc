// Stand-in for the host framework (com.infodesire.v20): the place of a component in a view's grid (width, height, column, row).
package com.infodesire.v20.gui;

public class Geometry {

	private int width;
	private int height;
	private int x;
	private int y;

	/**
	 * One cell in the first column of the first row.
	 */
	public Geometry() {
		this( 1, 1, 0, 0 );
	}

	public Geometry( int width, int height, int x, int y ) {
		this.width = width;
		this.height = height;
		this.x = x;
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/**
	 * The same place with another size.
	 */
	public Geometry scale( int width, int height ) {
		return new Geometry( width, height, x, y );
	}

	/**
	 * The one-cell place right of this one.
	 */
	public Geometry next() {
		return new Geometry( 1, 1, x + width, y );
	}

	/**
	 * The one-cell place at the start of the row below this one.
	 */
	public Geometry newLine() {
		return new Geometry( 1, 1, 0, y + height );
	}

	@Override
	public String toString() {
		return "(" + x + "," + y + " " + width + "x" + height + ")";
	}
}
