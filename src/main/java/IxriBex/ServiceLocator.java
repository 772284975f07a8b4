package IxriBex;

/** Handed to engine parts that look services up; nothing is registered in it here. */
public class ServiceLocator {
}
