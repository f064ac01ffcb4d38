package sneaky.jme.util;

import java.util.concurrent.Callable;

/**
 * Return null when implementing the method.
 */
public abstract class CallableVoid implements Callable<Void> {

}
