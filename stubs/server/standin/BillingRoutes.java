/*
 * The stand-in server's routes for the billing server: passport and payment paths.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

class BillingRoutes {

    static void register(HttpServer server) {
    }
}
