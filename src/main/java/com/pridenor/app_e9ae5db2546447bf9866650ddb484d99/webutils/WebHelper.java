/*
 * Wraps HttpURLConnection for a POST that carries its data only in headers and reads the reply
 * into a StringResult. Also finds the device's IPv4 address and looks up the MIME type for a URL's
 * extension.
 */
package com.pridenor.app_e9ae5db2546447bf9866650ddb484d99.webutils;

import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;

public class WebHelper {
    /**
     * Filled in by stringFromUrlPostHeader: ErrorCode holds the HTTP status and Content holds the
     * decoded body.
     */
    public static class StringResult {
        public String Content;
        public int ErrorCode;
    }

    private static final WebHelper instance = new WebHelper();

    public static WebHelper getInstance() {
        return instance;
    }

    // POSTs to url with the pairs as request headers; throws when the connection or the server fails
    public void stringFromUrlPostHeader( StringResult result, String url, List<NameValuePair> headers ) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL( url ).openConnection();
        try {
            connection.setRequestMethod( "POST" );
            connection.setDoOutput( true );
            for( NameValuePair pair : headers )
                connection.setRequestProperty( pair.getName(), pair.getValue() == null ? "" : pair.getValue() );
            // Opening and closing the output stream sends the POST with an empty body, so the
            // pairs reach the server only as headers.
            connection.getOutputStream().close();
            result.ErrorCode = connection.getResponseCode();
            // For a status of 400 or more, getInputStream throws, so the caller sees an
            // IOException after ErrorCode has already been set.
            InputStream in = connection.getInputStream();
            // A gzip reply is unpacked before reading, and the body is then decoded as UTF-8
            // regardless of the charset the server names.
            if( "gzip".equalsIgnoreCase( connection.getContentEncoding() ) )
                in = new GZIPInputStream( in );
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[ 4096 ];
            for( int n; ( n = in.read( buffer ) ) != -1; )
                body.write( buffer, 0, n );
            in.close();
            result.Content = body.toString( "UTF-8" );
        } finally {
            connection.disconnect();
        }
    }

    public String getLocalIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in interface order, or null when none
            // exists or the enumeration throws.
            for( NetworkInterface networkInterface : Collections.list( NetworkInterface.getNetworkInterfaces() ) )
                for( InetAddress address : Collections.list( networkInterface.getInetAddresses() ) )
                    if( !address.isLoopbackAddress() && address instanceof Inet4Address )
                        return address.getHostAddress();
        } catch( Exception ex ) {
        }
        return null;
    }

    // MIME type of the URL's file by its extension, null when unknown
    public String getMimeType( String url ) {
        // The extension is lowercased, so a.PDF maps the same way as a.pdf, to application/pdf.
        String extension = MimeTypeMap.getFileExtensionFromUrl( url ).toLowerCase( Locale.ROOT );
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension( extension );
    }
}
