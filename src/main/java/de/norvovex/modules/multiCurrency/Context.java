/*
 * Works out which currencies a position is priced in for the multi-currency module. MultiCurrency
 * creates one per recalculation from the document's template and the Projectile component, then
 * asks for the foreign and the internal currency. The foreign one walks a chain of fields that
 * ends at the project, and every Currency link is resolved through Projectile.
 */
package de.norvovex.modules.multiCurrency;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.template.DocumentTemplate;

import de.norvovex.money.Currency;
import de.norvovex.projectile.Projectile;

/**
 * The currencies of a position priced in two currencies: the internal one (the default currency,
 * in which item prices and SellingPrice are kept) and the foreign one in which NetSellingAmount
 * is kept (the position's SellingCurrency, else its LocalCurrency, else its project's Currency,
 * else the internal one).
 */
public class Context {

	/**
	 * The document's template, used to see whether the Project field exists before it is read.
	 */
	private final DocumentTemplate template;

	/**
	 * Source of the default currency and of the Currency behind each link.
	 */
	private final Projectile projectile;

	public Context( DocumentTemplate template, Projectile projectile ) {
		this.template = template;
		this.projectile = projectile;
	}

	/**
	 * The document does not change the answer: it is always the projectile's default currency.
	 */
	public Currency getInternalCurrency( Document document ) {
		return projectile.getDefaultCurrency();
	}

	public Currency getForeignCurrency( Document document ) {
		Currency currency = currency( document, "SellingCurrency" );
		if ( currency == null ) {
			currency = currency( document, "LocalCurrency" );
		}
		// The template is asked first, so the link is read only on documents whose template has a
		// Project field.
		if ( currency == null && template.hasValue( "Project" ) && document.documentLinkValue( "Project" ) != null ) {
			try {
				Document project = document.followLink( "Project", false );
				if ( project != null ) {
					currency = currency( project, "Currency" );
				}
			}
			catch ( Exception ex ) {
				// A project that cannot be loaded is logged and treated as having no currency.
				document.getApplication().log( ex );
			}
		}
		// With no link anywhere, the foreign currency equals the internal one.
		return currency == null ? getInternalCurrency( document ) : currency;
	}

	private Currency currency( Document document, String field ) {
		// A field missing from the document counts the same as an empty one.
		if ( !document.hasValue( field ) ) {
			return null;
		}
		DocumentLink link = document.documentLinkValue( field );
		return link == null ? null : projectile.getCurrencyByLink( link );
	}
}
