// Stand-in for the host framework (com.infodesire.v20): the answer to a figure request.
package com.infodesire.v20.figures;

/**
 * The figure value for the parameters asked, and whether it was calculated for this request.
 */
public class Result {


    private FigureValue value;
    private FigureParam param;
    private boolean calculated;


    public Result( FigureValue value, FigureParam param, boolean calculated ) {
        this.value = value;
        this.param = param;
        this.calculated = calculated;
    }


    public FigureValue getValue() {
        return value;
    }


    public FigureParam getParam() {
        return param;
    }


    /**
     * True if the value was calculated for this request, false if it came from the kept figures.
     */
    public boolean wasCalculated() {
        return calculated;
    }


    @Override
    public String toString() {
        return param + ": " + value;
    }


}
