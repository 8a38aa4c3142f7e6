// Stand-in for the app server: see Server.java.
package standin;

class BusinessCalls {

    static void register(final Server s) {
    }
}
