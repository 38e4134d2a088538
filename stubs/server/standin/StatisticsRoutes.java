/*
 * The stand-in server's routes for the statistics, crash-log and upload addresses.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

class StatisticsRoutes {

    static void register(HttpServer server) {
    }
}
