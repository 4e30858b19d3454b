// Stand-in for the scoring-session library, which no registry serves: one process-wide session
// that start() opens in the configured mode.
package cn.core.session;

public class Session {
    private static final Session INSTANCE = new Session();

    private int mode;

    public static Session getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        mode = SessionConfig.mode;
    }
}
