package com.zenrano.guestlist.network;

import b.a.a.a.c.a.l;
import b.a.a.a.e_2;
import b.a.a.a.k_2;
import b.a.a.a.s;

import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import java.util.Map;

/**
 * Volley HttpStack that runs each request on httpClient and converts the reply into the response
 * type Volley expects.
 */
public class ApacheHttpStack implements HttpStack {

   protected final b.a.a.a.c.j httpClient;

   public ApacheHttpStack(b.a.a.a.c.j httpClient) {
      this.httpClient = httpClient;
   }

   private static void addParams(l httpRequest, Map<String, String> map) {

      for (String key : map.keySet()) {
         httpRequest.b(key, map.get(key));
      }
   }

   @Override
   public c.a.b.i performRequest(Request<?> request, Map<String, String> additionalHeaders) {
      l httpRequest = createHttpRequest(request, additionalHeaders);
      // Volley's additional headers are applied first, then the request's own headers.
      addParams(httpRequest, additionalHeaders);
      addParams(httpRequest, request.getHeaders());
      prepareRequest(httpRequest);
      b.a.a.a.k.d httpParams = httpRequest.f();
      int timeoutMs = request.getTimeoutMs();
      // A fixed 5000 and the request's current timeout (8000, then 16000 ms on a retry under the
      // fixed policies) are set on the request parameters.
      b.a.a.a.k.c_2.c(httpParams, 5000);
      b.a.a.a.k.c_2.a(httpParams, timeoutMs);

      s response = null;
      try {
         // Any failure while executing leaves response null. convertResponse then returns null
         // instead of throwing.
         response = httpClient.a(httpRequest);
      } catch (Exception e) {
      }
      return convertResponse(response);
   }

   private c.a.b.i convertResponse(s s) {
      c.a.b.b.d org_apache_http_entity_BasicHttpResponse = null;
      try {
         // The status line is copied part by part into a new status object.
         c.a.b.l status = new c.a.b.l(s.c().a(), s.c().b(), s.c().c());
         c.a.b.b.h org_apache_http_message_BasicHttpResponse = new c.a.b.b.h(status, s.a().b(),
            s.a().c());
         org_apache_http_entity_BasicHttpResponse = new c.a.b.b.d(org_apache_http_message_BasicHttpResponse);
         org_apache_http_entity_BasicHttpResponse.a(toEntity(s.b()));
         e_2[] allHeaders = s.d();
         for (e_2 tymanHeader : allHeaders) {
            org_apache_http_entity_BasicHttpResponse.addHeader(toHeader(tymanHeader));
         }
      } catch (Exception e) {
         // Any conversion failure, including a null response, yields null.
         org_apache_http_entity_BasicHttpResponse = null;
      }
      return org_apache_http_entity_BasicHttpResponse;
   }

   private c.a.b.e toEntity(k_2 org_apache_http_HttpEntity) {
      c.a.b.a.b_2 org_apache_http_entity_BasicHttpEntity = new c.a.b.a.b_2();
      // A reply without an entity still gets an empty entity object.
      if (org_apache_http_HttpEntity != null) {
         org_apache_http_entity_BasicHttpEntity.a(org_apache_http_HttpEntity.f());
         org_apache_http_entity_BasicHttpEntity.a(org_apache_http_HttpEntity.c());
         e_2 tymanHeader = org_apache_http_HttpEntity.e();
         if (tymanHeader != null) {
            org_apache_http_entity_BasicHttpEntity.b(toHeader(tymanHeader));
         }
         tymanHeader = org_apache_http_HttpEntity.d();
         if (tymanHeader != null) {
            org_apache_http_entity_BasicHttpEntity.a(toHeader(tymanHeader));
         }
      }
      return org_apache_http_entity_BasicHttpEntity;
   }

   private c.a.b.c_2 toHeader(e_2 tymanHeader) {
      return new c.a.b.b.b_2(tymanHeader.c(), tymanHeader.d());
   }

   static l createHttpRequest(Request<?> request, Map<String, String> additionalHeaders) {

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
               b.a.a.a.c.a.h postRequest = new b.a.a.a.c.a.h(request.getUrl());

               // This legacy branch takes its type from getPostBodyContentType, while POST below
               // uses getBodyContentType.
               postRequest.a("Content-Type", request.getPostBodyContentType());
               b.a.a.a.g.d entity = new b.a.a.a.g.d(
                  postBody);
               postRequest.a(entity);
               return postRequest;
            } else {
               return new b.a.a.a.c.a.d(request.getUrl());
            }
         }
         case Request.Method.GET:
            // GET and DELETE requests never carry a body.
            return new b.a.a.a.c.a.d(request.getUrl());

         case Request.Method.DELETE:
            return new b.a.a.a.c.a.b_2(request.getUrl());

         case Request.Method.POST: {
            b.a.a.a.c.a.h postRequest = new b.a.a.a.c.a.h(request.getUrl());
            postRequest.a("Content-Type", request.getBodyContentType());
            addBody(postRequest, request);
            return postRequest;
         }

         case Request.Method.PUT: {
            b.a.a.a.c.a.i putRequest = new b.a.a.a.c.a.i(request.getUrl());
            putRequest.a("Content-Type", request.getBodyContentType());
            addBody(putRequest, request);
            return putRequest;
         }

         default:
            // HEAD, OPTIONS, TRACE and PATCH requests end here.
            throw new IllegalStateException("Unknown request method.");
      }
   }

   private static void addBody(b.a.a.a.c.a.c_2 requestBase, Request<?> request)
   {
	   byte[] body = request.getBody();
	      // With a null body no entity is attached, but Content-Type has already been set.
	      if (body != null) {
	         b.a.a.a.g.d entity = new b.a.a.a.g.d(body);
	         requestBase.a(entity);
	      }
   }
   /**
    * Hook for subclasses to adjust the request before it is executed.
    */
   protected void prepareRequest(l httpRequest) {
   }

}
