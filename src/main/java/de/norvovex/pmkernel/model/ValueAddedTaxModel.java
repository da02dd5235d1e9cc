/*
 * Abstract tax model over ValueAddedTaxData. It is not a Container, and its checkValid returns
 * null.
 */
package de.norvovex.pmkernel.model;

import com.infodesire.v20.document.DocumentValidity;

import de.norvovex.pmkernel.data.ValueAddedTaxData;

public abstract class ValueAddedTaxModel extends ValueAddedTaxData {


    @Override
    public DocumentValidity checkValid() {
        return null;
    }


}
