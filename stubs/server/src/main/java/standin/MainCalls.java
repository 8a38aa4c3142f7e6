// Stand-in for the app server: see Server.java.
package standin;

class MainCalls {

    static void register(final Server s) {
    }
}
