// Stand-in for the host platform: plain loggers on standard error.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return message -> System.err.println("INFO " + type.getSimpleName() + " " + message);
    }
}
