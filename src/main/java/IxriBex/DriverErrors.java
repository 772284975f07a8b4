package IxriBex;

/** The driver's name for ErrorFactory. */
class DriverErrors extends ErrorFactory {
}
