/*
 * Checks the follow-up work that listeners do after a document is stored or deleted. They drop
 * cached holidays and exchange rates, recalculate an employee's time account, recalculate and save
 * project figures, and warn when a new holiday clashes with a working time. Each test reads its
 * result from the Projectile component, the figures manager, the stored documents or the
 * transcript.
 */
package de.norvovex.templates.application;

import static de.norvovex.templates.application.TemplatesData.doc;
import static de.norvovex.templates.application.TemplatesData.start;
import static de.norvovex.templates.application.TemplatesData.transcript;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.MoneyExchange;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.host.Launcher;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.projectile.Projectile;

/** What a stored change passes on: caches dropped, an employee's account, a warning on a conflict. */
class FollowUpListenersTest {

	/** A new holiday warns of a working time that day and is seen at once, as the holiday cache of its Filiale is dropped. */
	@Test
	void newHolidayWarnsOfWorkAndClearsTheCache() throws Exception {
		// A working time for E1 is added on the day that will become a holiday, so the new holiday
		// meets a presence.
		Application app = start( "doc WorkingTime\n  Employee = Employee:E1\n  Date = 2026-04-06\n  Presence = Work\n" );
		Projectile projectile = (Projectile) app.getComponentOfType( Projectile.class );
		PureDate day = new PureDate( new DateTime( "2026-04-06", false ).getTime() );
		// The day is asked about once before the holiday exists, so the answer 0 is cached when
		// the holiday is stored.
		assertEquals( 0, projectile.isHoliday( "Hamburg", null, day, null, null ), 1e-9 );
		Launcher launcher = new Launcher( app );
		launcher.step( "show Project:KP1" );
		launcher.step( "create Holyday" );
		launcher.step( "field Holyday=TH5" );
		launcher.step( "field DateBegin=2026-04-06" );
		launcher.step( "field DateEnd=2026-04-06" );
		launcher.step( "save" );
		assertTrue( transcript( app ).contains( "There are presences during the Holiday which are not allowed on free days" ), transcript( app ) );
		// The same day now gives 1, so the cached 0 must have been dropped, or the old answer
		// would still be returned.
		assertEquals( 1, projectile.isHoliday( "Hamburg", null, day, null, null ), 1e-9 );
	}

	/** A future one-day holiday is stored without DateEnd. */
	@Test
	void futureHolidayWithoutEndIsStored() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "create Holyday" );
		launcher.step( "field Holyday=TH6" );
		launcher.step( "field DateBegin=2026-04-10" );
		// No DateEnd is set, and the created line in the transcript shows that the save was not
		// refused.
		launcher.step( "save" );
		assertTrue( transcript( app ).contains( "created: Holyday TH6" ), transcript( app ) );
	}

	/** A stored rate drops the cached money exchange, so the next conversion reads the rates anew. */
	@Test
	void newRateDropsTheCachedExchange() throws Exception {
		Application app = start();
		Projectile projectile = (Projectile) app.getComponentOfType( Projectile.class );
		// The exchange is kept so its identity can be compared: after the save, the component must
		// hand out another instance.
		MoneyExchange before = projectile.getMoneyExchange();
		Launcher launcher = new Launcher( app );
		launcher.step( "create ExchangeRate" );
		launcher.step( "field FromCurrency=Currency:EUR" );
		launcher.step( "field ToCurrency=Currency:CHF" );
		launcher.step( "field ExchangeRate=0.95" );
		launcher.step( "save" );
		assertNotSame( before, projectile.getMoneyExchange() );
	}

	/** A changed, deleted or new time account booking recalculates the employee's flexible time. */
	@Test
	void bookingRecalculatesTheEmployeesAccount() throws Exception {
		// The added data gives Employee a FlexibleTime field and gives TE5 one booking of 3, which
		// the later steps address as EmployeeTimeAccountChange:2.
		Application app = start( """
			template Employee
			  FlexibleTime FLOAT
			doc EmployeeTimeAccountChange
			  Employee = Employee:TE5
			  Type = Flexible Time
			  Amount = 3
			""" );
		Launcher launcher = new Launcher( app );
		launcher.step( "change EmployeeTimeAccountChange:2 Amount=5" );
		launcher.step( "save" );
		// TE5's flexible time follows its bookings, so the booking changed from 3 to 5 gives 5.
		assertEquals( 5, doc( app, "Employee:TE5" ).doubleValue( "FlexibleTime" ), 1e-9 );
		launcher.step( "delete EmployeeTimeAccountChange:2" );
		// Deleting the only booking brings the flexible time back to 0 without any save step.
		assertEquals( 0, doc( app, "Employee:TE5" ).doubleValue( "FlexibleTime" ), 1e-9 );
		launcher.step( "create EmployeeTimeAccountChange" );
		launcher.step( "field Employee=Employee:TE5" );
		launcher.step( "field Type=Flexible Time" );
		launcher.step( "field Amount=4" );
		launcher.step( "save" );
		// The new booking of 4 is now the only one, so it gives 4.
		assertEquals( 4, doc( app, "Employee:TE5" ).doubleValue( "FlexibleTime" ), 1e-9 );
	}

	/** Invoice information on a sub project recalculates the figures of its project and the parents, and saves them. */
	@Test
	void invoiceInformationRecalculatesTheProjects() throws Exception {
		Application app = start();
		FiguresManager figures = app.getFiguresManager();
		// The figures of KP1 are asked for once before the change.
		figures.getFigure( doc( app, "Project:KP1" ), 0, null, null, true );
		Launcher launcher = new Launcher( app );
		launcher.step( "create InvoiceInformation" );
		launcher.step( "field InvoiceInformation=TII2" );
		launcher.step( "field Project=Project:KP2" );
		launcher.step( "save" );
		// The invoice information goes on KP2, yet the last thing logged is the save of KP1, its
		// parent.
		assertTrue( transcript( app ).endsWith( "saved: Project KP1" ), transcript( app ) );
		// The test expects false from a further recalculation of KP1 once the listener has run.
		assertFalse( figures.recalculateAll( doc( app, "Project:KP1" ) ) );
	}
}
