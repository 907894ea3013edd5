// Stand-in for the app's own backend, which can't be had here: a small HTTP server on this machine that
// records installation reports (POST /install/<app_id>) and device registrations (POST /register) with
// their headers, answers them, and lists what it holds (GET /). Run alone: see the README.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

public class StandInBackend {
    public static final int PORT = 8089;

    public final List<Map<String, String>> installs = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    // the next this many requests are answered 500, as a failing server would
    public volatile int failNext;
    private final HttpServer server;

    public StandInBackend( int port ) throws IOException {
        server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), port ), 0 );
        server.createContext( "/", this::handle );
        server.start();
    }

    public void stop() {
        server.stop( 0 );
    }

    public String listing() {
        return "installs: " + installs + "\nregistrations: " + registrations + "\n";
    }

    private void handle( HttpExchange exchange ) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals( exchange.getRequestMethod() );
        Map<String, String> record = new TreeMap<>();
        exchange.getRequestHeaders().forEach( ( name, values ) -> record.put( name.toLowerCase(), values.get( 0 ) ) );
        record.put( "path", path );
        int status = 200;
        String body = "ok";
        if( failNext > 0 ) {
            failNext--;
            status = 500;
            body = "failed";
        } else if( post && path.startsWith( "/install/" ) )
            installs.add( record );
        else if( post && path.equals( "/register" ) )
            registrations.add( record );
        else if( path.equals( "/" ) )
            body = listing();
        else {
            status = 404;
            body = "not found";
        }
        byte[] bytes = body.getBytes( StandardCharsets.UTF_8 );
        if( "gzip".equals( record.get( "accept-encoding" ) ) ) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try( GZIPOutputStream out = new GZIPOutputStream( zipped ) ) {
                out.write( bytes );
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().set( "Content-Encoding", "gzip" );
        }
        exchange.sendResponseHeaders( status, bytes.length );
        try( OutputStream out = exchange.getResponseBody() ) {
            out.write( bytes );
        }
    }

    public static void main( String[] args ) throws IOException {
        new StandInBackend( PORT );
        System.out.println( "stand-in backend on http://localhost:" + PORT + "/" );
    }
}
