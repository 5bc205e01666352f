/*
 * Abstract base implementing JobInterface that leaves run to subclasses and does not extend
 * Thread.
 */
package spin;

abstract public class JobThread implements JobInterface
{
    abstract public Object run();
}
