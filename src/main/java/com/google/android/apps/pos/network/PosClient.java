package com.google.android.apps.pos.network;

import com.google.android.apps.pos.model.PlusoneResponse;
import com.google.api.client.http.HttpMethod;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonParser;
import com.google.api.client.util.Key;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the Pos API using the batch/getrequest
 *
 */
public class PosClient extends PosBaseClient {

  /**
   * @param transport Http transport layer initialized
   * @param jsonFactory JsonFactory instance
   */
  public PosClient(HttpTransport transport, JsonFactory jsonFactory) {
    // The setting rewrite.www.googleapis.com points the client at another server.
    super(System.getProperty("rewrite.www.googleapis.com", "https://www.googleapis.com"), "/rpc",
        transport, null, jsonFactory);
  }

  /**
   * @param baseServer used for server end point
   * @param basePath used for path end point
   * @param transport Http transport layer initialized
   * @param requestInitializer HttpRequestInitializer
   * @param jsonFactory JsonFactory instance
   */
  public PosClient(String baseServer, String basePath, HttpTransport transport,
                   HttpRequestInitializer requestInitializer, JsonFactory jsonFactory) {
    super(baseServer, basePath, transport, requestInitializer, jsonFactory);
  }

  /**
   * Creates an instance of the PosRequests using the class methods
   *
   * @return {@link PosRequest} for getting sign up states
   */
  public GetSignUpStateRequest<com.google.android.apps.pos.model.SignUpState>
      createGetSignUpStateRequest() {
    return new GetSignUpStateRequest<com.google.android.apps.pos.model.SignUpState>();
  }

  /**
   * Creates an instance of the PosRequests using the class methods
   *
   * @param ids list of container ids to perform the request on
   * @return {@link PosRequest} for getting plusones
   */
  public BatchGetRequest<com.google.android.apps.pos.model.Plusones> createBatchGetRequest(
      String[] ids) {
    // A null array is rejected here. A null element fails in the GetRequestJson constructor
    // instead.
    Preconditions.checkNotNull(ids);
    GetRequestJson[] getRequests = new GetRequestJson[ids.length];
    for (int i = 0; i < ids.length; i++) {
      getRequests[i] = new GetRequestJson(ids[i]);
    }
    return new BatchGetRequest<com.google.android.apps.pos.model.Plusones>(getRequests);
  }

  /**
   * Creates an instance of the PosRequests using the class methods
   *
   * @param ids list of container ids to perform the request on
   * @return {@link PosRequest} for deleting plusones
   */
  public BatchDeleteRequest<com.google.android.apps.pos.model.Plusones> createBatchDeleteRequest(
      String[] ids) {
    Preconditions.checkNotNull(ids);
    DeleteRequestJson[] deleteRequests = new DeleteRequestJson[ids.length];
    for (int i = 0; i < ids.length; i++) {
      deleteRequests[i] = new DeleteRequestJson(ids[i]);
    }
    return new BatchDeleteRequest<com.google.android.apps.pos.model.Plusones>(deleteRequests);
  }

  /**
   * Creates an instance of the PosRequests using the class methods
   *
   * @param ids list of container ids to perform the request on
   * @return {@link PosRequest} for inserting plusones
   */
  public BatchInsertRequest<com.google.android.apps.pos.model.Plusones> createBatchInsertRequest(
      String[] ids) {
    Preconditions.checkNotNull(ids);
    InsertRequestJson[] insertRequests = new InsertRequestJson[ids.length];
    for (int i = 0; i < ids.length; i++) {
      insertRequests[i] = new InsertRequestJson(ids[i]);
    }
    return new BatchInsertRequest<com.google.android.apps.pos.model.Plusones>(insertRequests);
  }

  /**
   * Performs the indicated request and returns the single result item. Should primarily be used
   * when only a single item is to be performed. Anything else should use the batch operations.
   *
   * @param batchRequests The requests to perform, should be a single request.
   * @return BatchResponse containing the response requested
   * @throws IOException generic IO exception, if call fails
   */
  private BatchResponseItemJson executeAndParseSingleResponseItem(PosRequestJson[] batchRequests)
          throws IOException {
    List<BatchResponseItemJson> batchResponseList = executeAndParse(batchRequests);
    // Zero or several items raise IllegalStateException. It is unchecked, so callers catching
    // IOException will not catch it.
    if (batchResponseList.size() != 1) {
      throw new IllegalStateException("Expected single BatchResponseItem result");
    }
    return batchResponseList.get(0);
  }

  /**
   * Performs the indicated requests and returns the list of Results
   *
   * @param batchRequests List of requests to perform
   * @return List of responses
   * @throws IOException Generic IO Exception, if the call fails
   */
  @SuppressWarnings("unchecked")
  private List<BatchResponseItemJson> executeAndParse(PosRequestJson[] batchRequests)
        throws IOException {
    // Overwrites each request's source. When globalSource is null it falls back to the same value
    // as the Params default.
    String source = globalSource != null ? globalSource : "native:android_app";
    for (PosRequestJson request : batchRequests) {
      request.setSource(source);
    }
    // The whole batch goes in one POST to the base path with an empty relative URL. The body is
    // the JSON array of request objects.
    HttpRequest httpRequest = buildHttpRequest(HttpMethod.POST, "", null);
    httpRequest.setContent(new JsonHttpContent(jsonFactory, batchRequests));
    HttpResponse response = httpRequest.execute();
    JsonParser parser = createParserForResponse(response);
    // The cast is unchecked because only the raw ArrayList class can be passed. parseArrayAndClose
    // also closes the response stream.
    return (List<BatchResponseItemJson>) parser.parseArrayAndClose(ArrayList.class,
            BatchResponseItemJson.class, null);
  }

  /**
   * Creates json parser for parsing HTTP responses.
   *
   * @param response HTTP response whose content is parsed.
   * @throws IOException If it fails to create parser.
   * @return parser for the response values.
   */
  private JsonParser createParserForResponse(HttpResponse response) throws IOException {
    InputStream content = response.getContent();
    // The stream is closed here only if parser creation or the first token fails. On success the
    // returned parser owns the stream.
    boolean threw = true;
    try {
      JsonParser parser = jsonFactory.createJsonParser(content);
      // Advances to the first token (the array start) so that parseArrayAndClose begins at the
      // array.
      parser.nextToken();
      threw = false;
      return parser;
    } finally {
      if (threw && content != null) {
        content.close();
      }
    }
  }

  public abstract class PosRequest<T extends PlusoneResponse> {

    /**
     * Perform the request
     * @return response from the request
     * @throws IOException Generic IO Exception
     * @throws PosException Exception caused by the PlusServer
     * @throws PosAuthorizationException Exception caused by the PlusServer not being authorized
     */
    public abstract T execute() throws IOException, PosException, PosAuthorizationException;

  }

  /**
   * The type parameter named SignUpState hides the model class name inside this body, so the model
   * type is written fully qualified. BatchGetRequest and the others do the same with Plusones.
   */
  public class GetSignUpStateRequest<SignUpState>
      extends PosRequest<com.google.android.apps.pos.model.SignUpState> {

    private String container;

    /**
     * Private, so instances come only from createGetSignUpStateRequest. It is an inner class, so
     * it is tied to its PosClient.
     */
    private GetSignUpStateRequest() {
    }

    @Override
    public com.google.android.apps.pos.model.SignUpState execute()
        throws IOException, PosException, PosAuthorizationException {
      GetSignUpStateRequestJson[] requests = {
          new GetSignUpStateRequestJson().setContainer(container)
      };
      return JsonHelper.toGetSignUpState(executeAndParseSingleResponseItem(requests));
    }
  }

  public class BatchGetRequest<Plusones>
      extends PosRequest<com.google.android.apps.pos.model.Plusones> {

    private GetRequestJson[] getRequests;

    private BatchGetRequest(GetRequestJson[] getRequests) {
      this.getRequests = getRequests;
    }

    @Override
    public com.google.android.apps.pos.model.Plusones execute()
        throws IOException, PosException, PosAuthorizationException {
      // An empty batch makes no network call. The returned Plusones has no items set, unlike a
      // server round trip, which always sets an array.
      if (getRequests.length == 0) {
        return new com.google.android.apps.pos.model.Plusones();
      }
      return JsonHelper.toPlusones(executeAndParse(getRequests));
    }
  }

  public class BatchDeleteRequest<Plusones>
      extends PosRequest<com.google.android.apps.pos.model.Plusones> {

    private DeleteRequestJson[] deleteRequests;

    private BatchDeleteRequest(DeleteRequestJson[] deleteRequests) {
      this.deleteRequests = deleteRequests;
    }

    @Override
    public com.google.android.apps.pos.model.Plusones execute()
        throws IOException, PosException, PosAuthorizationException {
      if (deleteRequests.length == 0) {
        return new com.google.android.apps.pos.model.Plusones();
      }
      return JsonHelper.toPlusones(executeAndParse(deleteRequests));
    }
  }

  public class BatchInsertRequest<Plusones>
      extends PosRequest<com.google.android.apps.pos.model.Plusones> {

    private InsertRequestJson[] insertRequests;

    private BatchInsertRequest(InsertRequestJson[] insertRequests) {
      this.insertRequests = insertRequests;
    }

    @Override
    public com.google.android.apps.pos.model.Plusones execute()
        throws IOException, PosException, PosAuthorizationException {
      if (insertRequests.length == 0) {
        return new com.google.android.apps.pos.model.Plusones();
      }
      return JsonHelper.toPlusones(executeAndParse(insertRequests));
    }
  }

  /**
   * A plusones.getSignUpState request object, always sent in a GetSignUpStateRequest
   */
  private static class GetSignUpStateRequestJson extends PosRequestJson {

    @Key("params")
    private Params params;

    /**
     * key and method carry the same RPC name.
     */
    GetSignUpStateRequestJson() {
      this.key = "pos.plusones.getSignUpState";
      this.method = "pos.plusones.getSignUpState";
      this.params = new Params();
    }

    @Override
    GetSignUpStateRequestJson setSource(String source) {
      this.params.source = source;
      return this;
    }

    /**
     * @param container the container to set
     * @return Modified method call
     */
    GetSignUpStateRequestJson setContainer(String container) {
      this.params.container = container;
      return this;
    }

    /**
     * Every getSignUpState call is sent with nolog set to true.
     */
    private static class Params extends PosRequestJson.Params {

      @Key
      private String container;

      //disable the log tracking for the endpoints
      @Key("nolog")
      private Boolean noLog = true;

    }
  }

  /**
   * A plusone.get request object, always sent in a BatchGetRequest
   */
  public static class GetRequestJson extends PosRequestJson {

    @Key("params")
    private GetRequestJson.Params params;

    /**
     * @param container the id to set in post data
     */
    public GetRequestJson(String container) {
      Preconditions.checkNotNull(container);
      this.key = "pos.plusones.get";
      this.method = "pos.plusones.get";
      this.params = new GetRequestJson.Params();
      this.params.id = container;
    }

    @Override
    GetRequestJson setSource(String source) {
      this.params.source = source;
      return this;
    }

    /**
     * Every get call asks for at most 2 people and sends nolog set to true.
     */
    private static class Params extends PosRequestJson.Params {

      @Key
      private String id;

      //maximum number of people to retrieve. Currently 2.
      @Key("max_people")
      private Integer maxPeople = 2;

      //disable the log tracking for the endpoints
      @Key("nolog")
      private Boolean noLog = true;
    }
  }

  /**
   * A plusone.delete request object, always sent in a BatchDeleteRequest
   */
  public static class DeleteRequestJson extends PosRequestJson {

    @Key("params")
    private DeleteRequestJson.Params params;

    /**
     * @param container the id to set in post data
     */
    public DeleteRequestJson(String container) {
      Preconditions.checkNotNull(container);
      this.key = "pos.plusones.delete";
      this.method = "pos.plusones.delete";
      this.params = new DeleteRequestJson.Params();
      this.params.id = container;
    }

    @Override
    DeleteRequestJson setSource(String source) {
      this.params.source = source;
      return this;
    }

    private static class Params extends PosRequestJson.Params {

      @Key
      private String id;
    }
  }

  /**
   * A plusone.insert request object, always sent in a BatchInsertRequest
   */
  public static class InsertRequestJson extends PosRequestJson {

    /**
     * With no name given, the field name "params" is used, which matches the explicit key in the
     * other request classes.
     */
    @Key
    private Params params;

    /**
     * @param container the id to set in post data
     */
    public InsertRequestJson(String container) {
      Preconditions.checkNotNull(container);
      this.key = "pos.plusones.insert";
      this.method = "pos.plusones.insert";
      this.params = new Params();
      this.params.id = container;
    }

    @Override
    InsertRequestJson setSource(String source) {
      this.params.source = source;
      return this;
    }

    private static class Params extends PosRequestJson.Params {

      @Key
      public String id;
    }
  }

  /**
   * Base request JSON object that supplies the base elements needed in the request for JsonRpc API
   */
  public static abstract class PosRequestJson {
    @Key("key")
    protected String key;

    @Key("method")
    protected String method;

    /**
     * Every request carries apiVersion "v1" and jsonrpc "2.0" unless a subclass changes them.
     */
    @Key("apiVersion")
    protected String apiVersion = "v1";

    @Key("jsonrpc")
    protected String jsonRpc = "2.0";

    /**
     * Sets the source parameter used to tag the request
     *
     * @param source the source to set
     * @return Modified request object
     */
    abstract PosRequestJson setSource(String source);

    /**
     * Base container for the parameter arguments used in the pos api
     */
    protected static class Params {

      /**
       * Same value as the fallback in executeAndParse, which overwrites it before sending.
       */
      @Key
      protected String source = "native:android_app";
    }
  }
}
