// Stand-in for the app server: see Server.java.
package standin;

class OtherCalls {

    static void register(final Server s) {
    }
}
