// Stand-in for the app server: see Server.java.
package standin;

class ShopCalls {

    static void register(final Server s) {
    }
}
