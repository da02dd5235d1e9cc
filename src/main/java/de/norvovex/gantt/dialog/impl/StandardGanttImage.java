/*
 * Draws the Gantt chart of the dialog model as text and answers clicks on it. reload copies the
 * model's rows into a new StandardGantt. drawGantt then reads the period, width and line height
 * from the model, keeps them in fields and builds one text line per row. The image map reads those
 * same fields and the gantt to turn a click position into a row or a chart interaction. drawGantt
 * reads gantt, so reload must run first; the map answers null until both have run.
 */
package de.norvovex.gantt.dialog.impl;

import com.infodesire.v20.chart.ChartInteraction;
import com.infodesire.v20.util.BaseIOException;

import de.norvovex.gantt.Gantt;
import de.norvovex.gantt.GanttRow;
import de.norvovex.gantt.dialog.GanttImage;
import de.norvovex.gantt.impl.StandardGantt;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The picture of the Gantt chart. Left of the chart is a column of CAPTION pixels with the row
 * captions, above it a header of HEADER pixels; each row is one line of the model's line height,
 * and the model's period is spread over its width. The picture is kept as text, one line per row:
 * the caption, the start and end columns, and the bar, one character per CELL pixels: '=' the planned bar, '-' the secondary (tracked) line outside
 * it, '*' an extra marker or a point in time such as a milestone.
 * <p>
 * The image map answers a click: on a caption with the row, on the chart with a chart
 * interaction of the line and the day under the click.
 */
public class StandardGanttImage implements GanttImage {

    static final long DAY = 24L * 60 * 60 * 1000;

    static final int CAPTION = 200;

    static final int HEADER = 20;

    /**
     * Pixels per text cell. For example a width of 400 gives 20 cells, and a width of 30 gives
     * one.
     */
    static final int CELL = 20;

    private StandardGanttDialogModel model;
    private StandardGantt gantt;
    /**
     * Empty until the first drawGantt; each drawing replaces the whole text.
     */
    private String picture = "";

    // the geometry of the last drawing, which the image map answers for
    private long start;
    private long end;
    private int width;
    private int lineHeight;

    public StandardGanttImage( StandardGanttDialogModel model ) {
        this.model = model;
    }

    @Override
    public void reload() throws BaseIOException {
        // A new chart on every reload, so rows from an earlier load do not stay in it.
        gantt = new StandardGantt();
        for ( GanttRow row : model.getRows() ) {
            gantt.add( row );
        }
    }

    @Override
    public void drawGantt() throws BaseIOException {
        // The geometry is stored rather than read again on a click, so the image map answers for
        // the picture that was drawn even if the model has changed since.
        start = model.getStart().getTime();
        end = model.getEnd().getTime();
        width = model.getWidth();
        lineHeight = model.getLineHeight();

        // First line of the picture: the period as dates, then the width and the line height.
        SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd" );
        StringBuilder text = new StringBuilder();
        text.append( format.format( new Date( start ) ) ).append( " - " ).append( format.format( new Date( end ) ) )
                .append( ", " ).append( width ).append( " x " ).append( lineHeight ).append( " pixels a line" );
        // At least one cell, so a width below CELL, or zero, still gives every row one cell.
        int cells = Math.max( 1, width / CELL );
        for ( int line = 0; line < gantt.size(); line++ ) {
            GanttRow row = gantt.getRow( line );
            char[] bar = new char[ cells ];
            java.util.Arrays.fill( bar, '.' );
            // The secondary line is drawn before the planned bar, so the bar overwrites it and '-'
            // stays only where the tracked period lies outside the plan.
            if ( row.getShowSecondaryLine() ) {
                fill( bar, StandardGanttDialogModel.time( row.getStartSecondary() ), StandardGanttDialogModel.time( row.getEndSecondary() ), '-' );
            }
            Date from = StandardGanttDialogModel.time( row.getStart() );
            Date to = StandardGanttDialogModel.time( row.getEnd() );
            // A row whose start equals its end is a point in time and gets '*'; fill still marks
            // one cell for it.
            fill( bar, from, to, from != null && from.equals( to ) ? '*' : '=' );
            // Markers are drawn last, so they overwrite both the bar and the secondary line.
            if ( row.getShowExtraMarkers() && row.getExtraMarkers() != null ) {
                for ( int m = 0; m < row.getExtraMarkers().size(); m++ ) {
                    Date marker = StandardGanttDialogModel.time( row.getExtraMarkers().get( m ) );
                    fill( bar, marker, marker, '*' );
                }
            }
            String caption = row.getCaption( true );
            // The caption is padded or cut to 24 characters and the start and end columns padded
            // to 10, so the bars of all rows begin in the same column.
            text.append( '\n' ).append( String.format( "%-24.24s %-10s %-10s ", caption == null ? "" : caption,
                    column( row, "start" ), column( row, "end" ) ) ).append( bar );
        }
        picture = text.toString();
    }

    /**
     * The text of a table column beside the bars, "" if the row has none.
     */
    private String column( GanttRow row, String column ) {
        String value = row.getLocalizedValue( column );
        return value == null ? "" : value;
    }

    /**
     * Marks the cells from one date to another, as far as they lie in the period.
     */
    private void fill( char[] bar, Date from, Date to, char mark ) {
        // Without both dates, or with an empty or reversed period, nothing is marked; this also
        // keeps the divisions below from dividing by zero.
        if ( from == null || to == null || end <= start ) {
            return;
        }
        // Dates map linearly onto cells. With a 10-day period and 20 cells, a bar from day 2 to
        // day 5 gives first = floor(4) = 4 and last = ceil(10) - 1 = 9, so cells 4 to 9.
        int first = (int) Math.floor( ( from.getTime() - start ) * (double) bar.length / ( end - start ) );
        int last = (int) Math.ceil( ( to.getTime() - start ) * (double) bar.length / ( end - start ) ) - 1;
        // Keeps at least one cell. A point at day 2 gives first 4 and last ceil(4) - 1 = 3, which
        // becomes 4.
        last = Math.max( first, last );
        // Clips to the bar: dates before the period give a negative first, dates after it a last
        // beyond the end.
        for ( int i = Math.max( 0, first ); i <= Math.min( bar.length - 1, last ); i++ ) {
            bar[ i ] = mark;
        }
    }

    /**
     * The picture as text.
     */
    public String getPicture() {
        return picture;
    }

    @Override
    public ImageMap getImageMap() {
        return new ImageMap() {

            @Override
            public Object get( int x, int y ) {
                // Before reload, before the first drawing, or on the header there is no row to
                // answer.
                if ( gantt == null || y < HEADER || lineHeight <= 0 ) {
                    return null;
                }
                // For example, with HEADER 20 and a line height of 25, y = 70 gives (70 - 20) / 25
                // = 2, the third row.
                int line = ( y - HEADER ) / lineHeight;
                if ( line >= gantt.size() ) {
                    return null;
                }
                if ( x < CAPTION ) {
                    return gantt.getRow( line );
                }
                // Clicks to the right of the chart area hit nothing.
                if ( x > CAPTION + width ) {
                    return null;
                }
                // the day under the click
                Calendar day = Calendar.getInstance();
                // Maps x back linearly onto the period: x = CAPTION + width / 2 gives the middle
                // of the period. The time is then cut to midnight in the default time zone.
                day.setTimeInMillis( start + (long) ( ( x - CAPTION ) * (double) ( end - start ) / width ) );
                day.set( Calendar.HOUR_OF_DAY, 0 );
                day.set( Calendar.MINUTE, 0 );
                day.set( Calendar.SECOND, 0 );
                day.set( Calendar.MILLISECOND, 0 );
                return new ChartInteraction( line, day.getTime() );
            }

        };
    }

    @Override
    public Gantt getGanttChart() {
        // Null before the first reload.
        return gantt;
    }

}
