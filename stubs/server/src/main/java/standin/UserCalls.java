// Stand-in for the app server: see Server.java.
package standin;

class UserCalls {

    static void register(final Server s) {
    }
}
