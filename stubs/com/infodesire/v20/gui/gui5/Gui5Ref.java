// Stand-in for the host framework (com.infodesire.v20): the reference of a view in the gui5 front end (its name and entity).
package com.infodesire.v20.gui.gui5;

public class Gui5Ref {

	private final String name;
	private final String entity;

	public Gui5Ref( String name ) {
		this( name, null );
	}

	public Gui5Ref( String name, String entity ) {
		this.name = name;
		this.entity = entity;
	}

	public String getName() {
		return name;
	}

	public String getEntity() {
		return entity;
	}

	@Override
	public boolean equals( Object o ) {
		if ( !( o instanceof Gui5Ref ) ) {
			return false;
		}
		Gui5Ref other = (Gui5Ref) o;
		return name.equals( other.name ) && ( entity == null ? other.entity == null : entity.equals( other.entity ) );
	}

	@Override
	public int hashCode() {
		return name.hashCode() * 31 + ( entity == null ? 0 : entity.hashCode() );
	}

	@Override
	public String toString() {
		return entity == null ? name : name + "/" + entity;
	}
}
