/*
 * Adds no behavior of its own. updateAll looks up widget ids under this class.
 */
package velnoVik.nudnik.full.appwidget;

public class FourByOneRemindersListAppwidgetProvider extends RemindersListAppwidgetProvider {

	
}
