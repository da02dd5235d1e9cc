/*
 * Registers the second multi-currency model with the application; it holds no state and only
 * supplies its name.
 */
package de.norvovex.modules.multiCurrency2;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.impl.SimpleModule;

/**
 * The module of the second multi-currency model, registered with the application under the name
 * "MultiCurrency2". Its presence alone makes item sheets keep AmountTotal2 and foreign invoice
 * lines convert item prices into the project's currency (see MultiCurrencyUtils).
 */
public class MultiCurrency2Module extends SimpleModule {

	public MultiCurrency2Module( Application application ) {
		super( application, null );
	}

	public String getName() {
		// The name is shared with MultiCurrencyUtils, whose hasModule check looks for this same
		// constant.
		return MultiCurrencyUtils.MODULE_NAME;
	}
}
