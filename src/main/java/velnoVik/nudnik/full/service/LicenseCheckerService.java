/*
 * Declares an empty class with no fields or methods.
 */
package velnoVik.nudnik.full.service;

public class LicenseCheckerService {

}
