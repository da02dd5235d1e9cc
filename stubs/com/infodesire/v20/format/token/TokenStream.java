// Stand-in for the host framework (com.infodesire.v20): the formatted content of a report part (text, tables and cells) in writing order.
package com.infodesire.v20.format.token;

import com.infodesire.v20.format.FormatterException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Tokens are text lines (String), tables (Table, closed with close) and cells (SimpleCell). Cells
 * outside a table stand on a line of their own. toText renders the stream as plain text, a table
 * row a line with the cells separated by tabs.
 */
public class TokenStream {

	/**
	 * The end of a table in the stream.
	 */
	private static final class End {

		private final Table table;

		End( Table table ) {
			this.table = table;
		}
	}

	private final List<Object> tokens = new ArrayList<Object>();
	private final LinkedList<Table> open = new LinkedList<Table>();

	/**
	 * Appends a text line, a table (which stays open until closed) or a cell.
	 */
	public void write( Object token ) throws FormatterException {
		if ( token instanceof Table ) {
			open.push( (Table) token );
		} else if ( !( token instanceof String || token instanceof SimpleCell ) ) {
			throw new FormatterException( "Cannot write " + ( token == null ? "null" : token.getClass().getName() ) + " to a token stream" );
		}
		tokens.add( token );
	}

	/**
	 * Ends the table, which must be the innermost open one.
	 */
	public void close( Table table ) throws FormatterException {
		if ( open.isEmpty() || open.peek() != table ) {
			throw new FormatterException( "The table closed is not the open one" );
		}
		open.pop();
		tokens.add( new End( table ) );
	}

	/**
	 * Appends every token of this stream to the target.
	 */
	public void flush( TokenStream target ) throws FormatterException {
		for ( Object token : tokens ) {
			if ( token instanceof End ) {
				target.close( ( (End) token ).table );
			} else {
				target.write( token );
			}
		}
	}

	public boolean isEmpty() {
		return tokens.isEmpty();
	}

	/**
	 * The stream as plain text lines.
	 */
	public String toText() {
		StringBuilder sb = new StringBuilder();
		LinkedList<int[]> tables = new LinkedList<int[]>();
		for ( Object token : tokens ) {
			if ( token instanceof Table ) {
				// columns, cells written in the current row
				tables.push( new int[] { Math.max( 1, ( (Table) token ).getColumns() ), 0 } );
			} else if ( token instanceof End ) {
				int[] table = tables.pop();
				if ( table[ 1 ] > 0 ) {
					sb.append( '\n' );
				}
			} else if ( token instanceof SimpleCell ) {
				if ( tables.isEmpty() ) {
					sb.append( token ).append( '\n' );
				} else {
					int[] table = tables.peek();
					if ( table[ 1 ] > 0 ) {
						sb.append( '\t' );
					}
					sb.append( token );
					table[ 1 ]++;
					if ( table[ 1 ] == table[ 0 ] ) {
						sb.append( '\n' );
						table[ 1 ] = 0;
					}
				}
			} else {
				sb.append( token ).append( '\n' );
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return toText();
	}
}
