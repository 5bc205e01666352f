/*
 * Declares a single job whose run method produces an Object result.
 */
package spin;

public interface JobInterface
{
    public Object run();
}
