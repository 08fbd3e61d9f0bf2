package com.google.android.apps.pos.network;

import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.googleapis.MethodOverride;
import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAccessProtectedResource;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpMethod;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.json.JsonHttpParser;
import com.google.api.client.json.JsonFactory;

import java.io.IOException;

/**
 * Base client for API related tasks.
 *
 * This client is used to manage the state of an android application accessing the 
 * pos api. It requires that the user of this client manage the OAuth token
 * lifecycle.
 *
 */
public abstract class PosBaseClient {

  /**
   * Directly exposed JsonFactory that can be used to create Parser objects.
   */
  protected final JsonFactory jsonFactory;

  /**
   * Parses JSON responses from the pos server
   */
  protected final JsonHttpParser jsonParser;

  /**
   * Base url for accessing the rpc end point, first element of the url path after the host name
   */
  protected String basePath;

  /**
   * Base server portion of the url for the API
   */
  protected String baseServer;

  /**
   * The developer key for the service registered with Google.
   */
  protected String apiKey;

  /**
   * The application id sent in the app_id header of each request.
   */
  protected String appId;

  /**
   * The application name to be sent in the user-agent header of each request
   */
  protected String applicationName;

  /**
   * Source application name that's used to tag the requests
   */
  protected String globalSource;

  /**
   * Applied last in buildHttpRequest, after every header and credential has been set.
   */
  protected final MethodOverride methodOverride = new MethodOverride();

  /**
   * The access token used to authorizing requests
   */
  protected String accessToken;

  /**
   * Indicates whether HTTP responses should be indented to make them easier to read.
   */
  protected Boolean prettyPrint;

  /**
   * Factory used to build the HTTP requests to the server.
   */
  protected final HttpRequestFactory requestFactory;

  /**
   * GFE SSL Authentication cookie sent as the Cookie header.
   */
  protected String pvtCookie;

  /**
   * OriginToken header used when pvtCookie is set
   */
  protected String pvtOriginToken;

  /**
   * X-Origin header used with pvtCookie and pvtOriginToken
   */
  protected String pvtXOrigin = "https://www.google.com";

  /**
   * Constructs the base client for the pos API.
   *
   * @param baseServer Server url for the host portion of the url for the PlusServer
   * @param basePath Base path used to get to the rpc end point
   * @param transport The transport mechanism to use for creating the connection to the server
   * @param requestInitializer The initializer used for setting up the request to the server
   * @param jsonFactory The json parser used when processing data to or from the server
   */
  protected PosBaseClient(String baseServer, String basePath, HttpTransport transport,
      HttpRequestInitializer requestInitializer, JsonFactory jsonFactory) {
    this.baseServer = baseServer;
    this.basePath = basePath;
    this.jsonFactory = jsonFactory;
    this.jsonParser = new JsonHttpParser(jsonFactory);
    // requestInitializer may be null. The two-argument PosClient constructor passes null.
    requestFactory = transport.createRequestFactory(requestInitializer);
  }

  public void setApiKey(String apiKey) {
    this.apiKey = apiKey;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  /**
   * @return true if all GFE related items are set
   */
  private boolean hasPvtCredentials() {
    // pvtXOrigin has a non-null default, so in practice this depends on the cookie, origin token
    // and API key being set.
    return pvtCookie != null && pvtOriginToken != null && pvtXOrigin != null && apiKey != null;
  }

  /**
   * Builds a request to perform the set HTTP Method indicated
   * @param httpMethod Type of {@link HttpMethod} to perform
   * @param relUrl url relative to the basePath
   * @param content Parameters used when building the url
   * @return A Configured httpRequest to perform
   * @throws java.io.IOException If there is an issue building the request
   */
  protected HttpRequest buildHttpRequest(HttpMethod httpMethod, String relUrl, Object content)
      throws IOException {
    GoogleUrl url = GoogleUrl.create(baseServer + basePath, relUrl, content);
    url.key = apiKey;
    url.alt = "json";
    url.prettyprint = prettyPrint;
    // The request is built with no content. Callers set the body afterwards.
    HttpRequest httpRequest = this.requestFactory.buildRequest(httpMethod, url, null);
    HttpHeaders headers = httpRequest.getHeaders();

    if (applicationName != null) {
      headers.setUserAgent(applicationName);
    }
    if (appId != null) {
      headers.put("app_id", appId);
    }

    // When all GFE items are set they take precedence, and the OAuth access token is not attached
    // at all.
    if (hasPvtCredentials()) {
      // GFE SSL Rules
      headers.put("X-GFE-SSL", "yes");
      headers.put("Cookie", pvtCookie);
      headers.put("OriginToken", pvtOriginToken);
      headers.put("X-Origin", pvtXOrigin);
    } else if (accessToken != null) {
      GoogleAccessProtectedResource credential = new GoogleAccessProtectedResource(accessToken);
      credential.intercept(httpRequest);
    }

    methodOverride.intercept(httpRequest);
    return httpRequest;
  }
}
