// Stand-in for the scoring-session library's settings, which no registry serves.
package cn.core.session;

public class SessionConfig {
    /** The mode that the next Session.start runs in. */
    public static int mode = 0;
}
