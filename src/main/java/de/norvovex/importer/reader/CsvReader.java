/*
 * Turns UTF-8 CSV bytes into rows of text values. readStream reads the header, picks the separator
 * with findSeparator and normalizes the names with columnName. It then splits each later record
 * with split, which may pull extra lines from the same BufferedReader when a quoted cell spans
 * lines. The header's column list fixes the keys and their order in every row.
 */
package de.norvovex.importer.reader;

import com.infodesire.v20.document.Value;

import de.norvovex.importer.ImportException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a CSV file whose first line names the columns. The separator is the one of semicolon, tab
 * or comma that occurs most often in the header line. Cells may be quoted with double quotes; a
 * doubled quote inside stands for one quote.
 *
 * Column names keep letters and digits, every other character becomes an underscore, so the
 * header "Pers. Id" gives the column "Pers__Id" and "Geb. Dat." gives "Geb__Dat_". Every row holds
 * every column; a missing or empty cell gives an empty text value. Blank lines are skipped.
 */
public class CsvReader extends StreamReader {

    /**
     * Returns an empty table for an empty stream and drops cells beyond the header's column count.
     * The stream is not closed here; StreamReader.read closes it.
     */
    @Override
    public List<Map<String, Value>> readStream( InputStream stream ) throws ImportException {

        List<Map<String, Value>> table = new ArrayList<Map<String, Value>>();

        try {

            BufferedReader in = new BufferedReader( new InputStreamReader( stream, StandardCharsets.UTF_8 ) );

            String header = in.readLine();
            if ( header == null ) {

                return table;

            }
            // a byte order mark would otherwise become part of the first column name
            if ( header.startsWith( "\uFEFF" ) ) {

                header = header.substring( 1 );

            }

            char separator = findSeparator( header );
            List<String> names = new ArrayList<String>();
            // The header is split with the same quote rules as the data, so a quoted name may hold
            // the separator.
            for ( String name : split( header, separator, in ) ) {

                names.add( columnName( name ) );

            }

            String line;
            while ( ( line = in.readLine() ) != null ) {

                // Continuation lines of a quoted cell are consumed inside split, so a blank one is
                // kept in the cell, not skipped here.
                if ( line.trim().length() == 0 ) {

                    continue;

                }

                List<String> cells = split( line, separator, in );
                Map<String, Value> row = new LinkedHashMap<String, Value>();
                for ( int c = 0; c < names.size(); c++ ) {

                    String cell = c < cells.size() ? cells.get( c ).trim() : "";
                    // If two headers normalize to one name, such as "a b" and "a.b", the later
                    // cell overwrites the earlier.
                    row.put( names.get( c ), new Value( cell ) );

                }
                table.add( row );

            }

        } catch ( IOException e ) {

            throw new ImportException( "Cannot read the CSV data: " + e.getMessage(), e );

        }

        return table;

    }

    /**
     * Semicolon, tab or comma, whichever the header holds most often. Semicolon wins a tie, and a
     * header without any of them is read with semicolons.
     */
    private char findSeparator( String header ) {

        char[] candidates = { ';', '\t', ',' };
        char separator = ';';
        int best = 0;
        // Counts include separators that sit inside quoted header names.
        for ( char candidate : candidates ) {

            int count = 0;
            for ( int i = 0; i < header.length(); i++ ) {

                if ( header.charAt( i ) == candidate ) {

                    count++;

                }

            }
            // Strictly greater, so the earlier candidate keeps a tie: with one tab and one comma
            // the result is tab.
            if ( count > best ) {

                best = count;
                separator = candidate;

            }

        }
        return separator;

    }

    /**
     * Splits one record into its cells. A quoted cell that holds a line break continues on the
     * next lines of the input.
     */
    private List<String> split( String line, char separator, BufferedReader in ) throws IOException {

        List<String> cells = new ArrayList<String>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        int i = 0;

        while ( true ) {

            // At the end of a line inside open quotes, the next input line is joined after a
            // newline. At end of input the open cell is closed as it stands.
            if ( i >= line.length() ) {

                if ( quoted ) {

                    String next = in.readLine();
                    if ( next != null ) {

                        cell.append( '\n' );
                        line = next;
                        i = 0;
                        continue;

                    }

                }
                break;

            }

            char c = line.charAt( i );
            if ( quoted ) {

                if ( c == '"' ) {

                    // A doubled quote adds one quote and skips the second. A single quote ends
                    // quoting, and text may follow in the same cell, so a"b"c gives abc.
                    if ( i + 1 < line.length() && line.charAt( i + 1 ) == '"' ) {

                        cell.append( '"' );
                        i++;

                    } else {

                        quoted = false;

                    }

                } else {

                    cell.append( c );

                }

            } else if ( c == '"' ) {

                quoted = true;

            } else if ( c == separator ) {

                cells.add( cell.toString() );
                cell.setLength( 0 );

            } else {

                cell.append( c );

            }
            i++;

        }

        // The last cell is always added, so a trailing separator gives an extra empty cell.
        cells.add( cell.toString() );
        return cells;

    }

    /**
     * Non-ASCII letters such as umlauts are kept, since Character.isLetterOrDigit accepts them.
     */
    private String columnName( String header ) {

        String name = header.trim();
        StringBuilder result = new StringBuilder();
        for ( int i = 0; i < name.length(); i++ ) {

            char c = name.charAt( i );
            result.append( Character.isLetterOrDigit( c ) ? c : '_' );

        }
        return result.toString();

    }

}
