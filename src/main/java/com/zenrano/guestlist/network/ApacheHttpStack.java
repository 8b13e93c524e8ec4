/*
 * Adapts Volley's HttpStack contract to the cz.msebera port of Apache HttpClient, so Volley
 * requests run on an injected client. performRequest builds a method-specific request with
 * createHttpRequest and copies headers onto it. It then lets the prepareRequest hook adjust the
 * request, applies timeouts and executes it. The response comes back as cz.msebera types, so
 * convertResponse, toEntity and toHeader rebuild it as org.apache.http objects, the return type
 * the HttpStack interface requires.
 */
package com.zenrano.guestlist.network;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import java.io.IOException;
import java.util.Map;

public class ApacheHttpStack implements HttpStack {

   /**
    * Any HttpClient can be supplied, such as a DefaultHttpClient subclass like SslClient; its
    * connection manager decides which schemes and sockets are used.
    */
   protected final cz.msebera.android.httpclient.client.HttpClient httpClient;

   public ApacheHttpStack(cz.msebera.android.httpclient.client.HttpClient httpClient) {
      this.httpClient = httpClient;
   }

   /**
    * Entries become headers, not parameters. setHeader replaces an earlier header of the same
    * name, so the map applied last wins a clash.
    */
   private static void addParams(HttpUriRequest httpRequest, Map<String, String> map) {

      for (String key : map.keySet()) {
         httpRequest.setHeader(key, map.get(key));
      }
   }

   @Override
   public org.apache.http.HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
      HttpUriRequest httpRequest = createHttpRequest(request, additionalHeaders);
      addParams(httpRequest, additionalHeaders);
      // Applied after additionalHeaders, so the request's own headers override them when names
      // collide.
      addParams(httpRequest, request.getHeaders());
      prepareRequest(httpRequest);
      cz.msebera.android.httpclient.params.HttpParams httpParams = httpRequest.getParams();
      // The connect timeout is fixed at 5000 ms, while the read timeout follows the request's
      // current timeout, which Volley's retry policy may change between attempts.
      int timeoutMs = request.getTimeoutMs();
      cz.msebera.android.httpclient.params.HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
      cz.msebera.android.httpclient.params.HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);

      // A failure while executing reaches Volley, whose retry policy and error listener handle
      // it.
      HttpResponse response = httpClient.execute(httpRequest);
      return convertResponse(response);
   }

   /**
    * Rebuilds the response field by field: protocol version, status line, entity and every header.
    * Any exception during the copy makes it return null instead of a partial response.
    */
   private org.apache.http.HttpResponse convertResponse(HttpResponse s) {
      org.apache.http.message.BasicHttpResponse org_apache_http_entity_BasicHttpResponse = null;
      try {
         org.apache.http.ProtocolVersion status = new org.apache.http.ProtocolVersion(s.getProtocolVersion().getProtocol(), s.getProtocolVersion().getMajor(), s.getProtocolVersion().getMinor());
         org.apache.http.message.BasicStatusLine org_apache_http_message_BasicHttpResponse = new org.apache.http.message.BasicStatusLine(status, s.getStatusLine().getStatusCode(),
            s.getStatusLine().getReasonPhrase());
         org_apache_http_entity_BasicHttpResponse = new org.apache.http.message.BasicHttpResponse(org_apache_http_message_BasicHttpResponse);
         org_apache_http_entity_BasicHttpResponse.setEntity(toEntity(s.getEntity()));
         Header[] allHeaders = s.getAllHeaders();
         for (Header tymanHeader : allHeaders) {
            org_apache_http_entity_BasicHttpResponse.addHeader(toHeader(tymanHeader));
         }
      } catch (Exception e) {
         org_apache_http_entity_BasicHttpResponse = null;
      }
      return org_apache_http_entity_BasicHttpResponse;
   }

   /**
    * The content stream is passed across rather than buffered, so the body is read later through
    * the original response's stream. A null source entity yields an empty BasicHttpEntity with no
    * content.
    */
   private org.apache.http.HttpEntity toEntity(HttpEntity org_apache_http_HttpEntity) throws java.io.IOException {
      org.apache.http.entity.BasicHttpEntity org_apache_http_entity_BasicHttpEntity = new org.apache.http.entity.BasicHttpEntity();
      if (org_apache_http_HttpEntity != null) {
         org_apache_http_entity_BasicHttpEntity.setContent(org_apache_http_HttpEntity.getContent());
         // Copied as is, including a negative value when the length is unknown.
         org_apache_http_entity_BasicHttpEntity.setContentLength(org_apache_http_HttpEntity.getContentLength());
         Header tymanHeader = org_apache_http_HttpEntity.getContentEncoding();
         if (tymanHeader != null) {
            org_apache_http_entity_BasicHttpEntity.setContentEncoding(toHeader(tymanHeader));
         }
         tymanHeader = org_apache_http_HttpEntity.getContentType();
         if (tymanHeader != null) {
            org_apache_http_entity_BasicHttpEntity.setContentType(toHeader(tymanHeader));
         }
      }
      return org_apache_http_entity_BasicHttpEntity;
   }

   /**
    * Only the name and value carry over; BasicHeader parses header elements from the value on
    * demand.
    */
   private org.apache.http.Header toHeader(Header tymanHeader) {
      return new org.apache.http.message.BasicHeader(tymanHeader.getName(), tymanHeader.getValue());
   }

   /**
    * Maps Volley's method constant to an HttpClient request object. additionalHeaders is not read
    * here, because performRequest adds headers afterwards.
    */
   static HttpUriRequest createHttpRequest(Request<?> request, Map<String, String> additionalHeaders) throws AuthFailureError {

      switch (request.getMethod()) {
         case Request.Method.DEPRECATED_GET_OR_POST: {
            // This is the deprecated way that needs to be handled for backwards
            // compatibility.
            // If the request's post body is null, then the assumption is that
            // the request is
            // GET. Otherwise, it is assumed that the request is a POST.
            byte[] postBody = request.getPostBody();
            if (postBody != null) {
               // Create a POST request.
               cz.msebera.android.httpclient.client.methods.HttpPost postRequest = new cz.msebera.android.httpclient.client.methods.HttpPost(request.getUrl());

               // This legacy path takes its content type from getPostBodyContentType, while POST
               // and PUT below use getBodyContentType.
               postRequest.addHeader("Content-Type", request.getPostBodyContentType());
               cz.msebera.android.httpclient.entity.ByteArrayEntity entity = new cz.msebera.android.httpclient.entity.ByteArrayEntity(
                  postBody);
               postRequest.setEntity(entity);
               return postRequest;
            } else {
               return new cz.msebera.android.httpclient.client.methods.HttpGet(request.getUrl());
            }
         }
         case Request.Method.GET:
            return new cz.msebera.android.httpclient.client.methods.HttpGet(request.getUrl());

         case Request.Method.DELETE:
            // DELETE is built without a body, so any body the request defines is not sent.
            return new cz.msebera.android.httpclient.client.methods.HttpDelete(request.getUrl());

         case Request.Method.POST: {
            cz.msebera.android.httpclient.client.methods.HttpPost postRequest = new cz.msebera.android.httpclient.client.methods.HttpPost(request.getUrl());
            postRequest.addHeader("Content-Type", request.getBodyContentType());
            // addBody leaves the entity unset when getBody returns null, which sends a POST
            // carrying only the Content-Type header.
            addBody(postRequest, request);
            return postRequest;
         }

         case Request.Method.PUT: {
            cz.msebera.android.httpclient.client.methods.HttpPut putRequest = new cz.msebera.android.httpclient.client.methods.HttpPut(request.getUrl());
            putRequest.addHeader("Content-Type", request.getBodyContentType());
            addBody(putRequest, request);
            return putRequest;
         }

         default:
            // Methods other than the five handled here, e.g. HEAD or PATCH, end the request with
            // this exception.
            throw new IllegalStateException("Unknown request method.");
      }
   }

   /**
    * Wraps the whole body array in one ByteArrayEntity, so its length is known before sending.
    */
   private static void addBody(cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase requestBase, Request<?> request) throws AuthFailureError
   {
	   byte[] body = request.getBody();
	      if (body != null) {
	         cz.msebera.android.httpclient.entity.ByteArrayEntity entity = new cz.msebera.android.httpclient.entity.ByteArrayEntity(body);
	         requestBase.setEntity(entity);
	      }
   }
   /**
    * Hook for subclasses to adjust the request before it is executed.
    */
   protected void prepareRequest(HttpUriRequest httpRequest) {
   }

}
