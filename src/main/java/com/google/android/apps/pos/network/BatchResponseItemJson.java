package com.google.android.apps.pos.network;

import com.google.android.apps.pos.model.Metadata;
import com.google.android.apps.pos.model.PlusoneError;
import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Response object for BatchRequest
 * One for each of the BatchRequestItem requested.
 */
public class BatchResponseItemJson extends GenericJson {

  /**
   * ID returned with each response item
   */
  @Key("id")
  private String responseId;

  /**
   * PlusoneError from PlusoneBackend, null if the call succeeded.
   */
  @Key
  private PlusoneError error;

  /**
   * Result from PlusoneBackend, null if the call failed
   */
  @Key
  private ResultJson result;

  /**
   * @return The ID that was sent in the batch request item
   */
  public String getResponseId() {
    // Taken from the JSON key "id". This is the batch item's echo ID, separate from the "id"
    // inside ResultJson.
    return responseId;
  }

  /**
   * @return True if BatchResponseItem has an error, false otherwise
   */
  public boolean hasError() {
    // JsonHelper checks this before hasResult, so an error wins even when a result is also
    // present.
    return error != null;
  }

  /**
   * @return the Error or null if it doesn't have one
   */
  public PlusoneError getError() {
    return error;
  }

  /**
   * @return True if BatchResponseItem has a result, false otherwise
   */
  public boolean hasResult() {
    return result != null;
  }

  /**
   * @return the Result or null if it doesn't have one
   */
  public ResultJson getResult() {
    return result;
  }


  /**
   * ResultJson contains the result of getRequests and signUpState requests
   */
  public static class ResultJson extends GenericJson {

    /**
     * The item's own ID. It is distinct from the enclosing response ID.
     */
    @Key
    private String id;

    @Key
    private String kind;

    /**
     * Boolean fields are boxed, so a key missing from the response stays null rather than becoming
     * false.
     */
    @Key("isSetByViewer")
    private Boolean setByViewer;

    @Key
    private Boolean signedUp;

    /**
     * The server uses snake_case keys here and for profile_image_url, unlike the camelCase keys
     * above.
     */
    @Key("display_name")
    private String displayName;

    @Key
    private String email;

    @Key
    private Metadata metadata;

    @Key("profile_image_url")
    private String profileImageUrl;

    /**
     * @return The user's display name
     */
    public String getDisplayName() {
      return displayName;
    }

    /**
     * @return The user's email
     */
    public String getEmail() {
      return email;
    }

    /**
     * @return boolean for signup state
     */
    public Boolean isSignedUp() {
      return signedUp;
    }

    /**
     * @return The user's profile image url
     */
    public String getProfileImageUrl() {
      return profileImageUrl;
    }

    /**
     * @return The item's id
     */
    public String getId() {
      return id;
    }

    /**
     * @return The item kind
     */
    public String getKind() {
      return kind;
    }

    /**
     * @return The item's metadata
     */
    public Metadata getMetadata() {
      return metadata;
    }

    /**
     * @return Whether the item is set by the viewer.
     */
    public Boolean isSetByViewer() {
      return setByViewer;
    }
  }
}
