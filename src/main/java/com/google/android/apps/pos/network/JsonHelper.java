package com.google.android.apps.pos.network;

import com.google.android.apps.pos.model.Plusone;
import com.google.android.apps.pos.model.PlusoneError;
import com.google.android.apps.pos.model.Plusones;
import com.google.android.apps.pos.model.SignUpState;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper used to adapt the JSON formatted models to the model POJOs
 */
class JsonHelper {

  /**
   * Converts a batch response item into a signup state
   *
   * @param batchResponseItemJson Object to convert
   * @return SignUpState converted object
   * @throws PosException If the PlusServer indicated an error in the response
   * @throws PosAuthorizationException if the PlusServer answered with error code 401
   */
  static SignUpState toGetSignUpState(BatchResponseItemJson batchResponseItemJson)
      throws PosException, PosAuthorizationException {
    // The response ID is set before the error check, but throwPosException always throws, so this
    // object is discarded on error.
    SignUpState signUpState = new SignUpState();
    signUpState.setResponseId(batchResponseItemJson.getResponseId());
    if (batchResponseItemJson.hasError()) {
      throwPosException(batchResponseItemJson.getError());
    }

    // With neither error nor result, the returned state carries only the response ID.
    if (batchResponseItemJson.hasResult()) {
      BatchResponseItemJson.ResultJson result = batchResponseItemJson.getResult();
      // isSignedUp is passed through boxed and may be null.
      signUpState = signUpState.setDisplayName(result.getDisplayName())
          .setEmail(result.getEmail())
          .setSignedUp(result.isSignedUp())
          .setProfileImageUrl(result.getProfileImageUrl());
    }
    return signUpState;
  }
  
  /**
   * Converts a list of batch response items into a list of plusones
   *
   * @param batchResponseList List of responses to process
   * @return Plusones The resulting list of Plusones
   * @throws PosException If the PlusServer indicated an error in the response
   * @throws PosAuthorizationException if the PlusServer answered with error code 401
   */
  static Plusones toPlusones(List<BatchResponseItemJson> batchResponseList)
      throws PosException, PosAuthorizationException {
    Plusones plusones = new Plusones();
    List<Plusone> plusoneList = new ArrayList<Plusone>();
    // Output order follows the response list. The first item with an error aborts the whole
    // conversion, and items already converted are dropped.
    for (BatchResponseItemJson batchResponseItem : batchResponseList) {
      plusoneList.add(toPlusone(batchResponseItem));
    }
    // An empty input list gives a zero-length items array.
    plusones = plusones.setItems(plusoneList.toArray(new Plusone[0]));
    return plusones;
  }

  /**
   * Converts a single batch response item into a Plusone
   *
   * @param batchResponseItemJson The object to convert
   * @return Plusone converted object
   * @throws PosException If the PlusServer indicated an error in the response
   * @throws PosAuthorizationException if the PlusServer answered with error code 401
   */
  static Plusone toPlusone(BatchResponseItemJson batchResponseItemJson)
      throws PosException, PosAuthorizationException {
    Plusone plusone = new Plusone();
    // As in toGetSignUpState, the ID is set before the error check and lost if the item carries an
    // error.
    plusone.setResponseId(batchResponseItemJson.getResponseId());

    if (batchResponseItemJson.hasError()) {
      throwPosException(batchResponseItemJson.getError());
    }

    if (batchResponseItemJson.hasResult()) {
      BatchResponseItemJson.ResultJson result = batchResponseItemJson.getResult();
      if (result != null) {
        plusone = plusone.setId(result.getId()).setKind(result.getKind())
            .setSetByViewer(result.isSetByViewer()).setMetadata(result.getMetadata());
      }
    }
    return plusone;
  }

  /**
   * Translates the posError into the appropriate exception and throws it.
   *
   * @param posError PlusoneError to turn into an exception.
   * @throws PosException standard PlusoneError Exception
   * @throws PosAuthorizationException for authorization required
   */
  private static void throwPosException(PlusoneError posError)
      throws PosException, PosAuthorizationException {
    // Only code 401 becomes PosAuthorizationException. Every other code becomes a plain
    // PosException. Either way this method never returns normally.
    if (posError.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
      throw new PosAuthorizationException(posError);
    } else {
      throw new PosException(posError);

    }
  }
}
