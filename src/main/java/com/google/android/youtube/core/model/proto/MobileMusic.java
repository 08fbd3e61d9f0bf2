/*
 * Defines lite protocol-buffer messages: a request and response for video entries, a one-call
 * artist request, and an artist bundle that nests an Artist, RelatedArtist entries and video
 * entries. Each message keeps a has-flag beside every singular field, caches its encoded size,
 * writes fields in field-number order, and parses by reading tags until the input or group ends.
 * Each static block makes a shared default instance, and each message is filled by a single-use
 * Builder that gives up its message on build. Only the bundle and the video response have
 * parseFrom, which rejects input missing required fields.
 */
package com.google.android.youtube.core.model.proto;

/**
 * Holder for the message classes and never instantiated. Each message is produced by its nested
 * Builder and is not changed after build.
 */
public final class MobileMusic {
  /**
   * Private and never called, so no MobileMusic object exists. The class only scopes the nested
   * messages and internalForceInit.
   */
  private MobileMusic() {}
  /**
   * Calling this static method makes the JVM initialize MobileMusic. Each message's static block
   * calls it before filling its default instance. The body is empty.
   */
  public static void internalForceInit() {}
  /**
   * MobileArtistBundle: a required main artist (field 1), a country string (field 2), and repeated
   * related artists (3), artist tracks (4) and mix tracks (5). It is valid only if the main artist
   * and every list element carry their own required fields.
   */
  public static final class MobileArtistBundle extends
      com.google.protobuf.GeneratedMessageLite {
    // Use MobileArtistBundle.newBuilder() to construct.
    private MobileArtistBundle() {
      // Builders create messages through this constructor, so initFields sets mainArtist_ to
      // Artist's default before any field is read.
      initFields();
    }
    /**
     * This form skips initFields. Only the static block uses it, and that block calls initFields
     * itself afterward.
     */
    private MobileArtistBundle(boolean noInit) {}
    
    /**
     * Shared by all callers and compared by identity in mergeFrom, so its fields must never be
     * changed.
     */
    private static final MobileArtistBundle defaultInstance;
    /**
     * The bundle default has hasMainArtist false and empty lists, so isInitialized returns false
     * on it. getMainArtist on it returns Artist's default, not null.
     */
    public static MobileArtistBundle getDefaultInstance() {
      return defaultInstance;
    }
    
    /**
     * Returns the same static object as getDefaultInstance, so code holding any bundle can reach
     * the shared default without naming the class.
     */
    public MobileArtistBundle getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    /**
     * RelatedArtist: artist id (field 1) and name (field 2), both required.
     */
    public static final class RelatedArtist extends
        com.google.protobuf.GeneratedMessageLite {
      // Use RelatedArtist.newBuilder() to construct.
      private RelatedArtist() {
        initFields();
      }
      private RelatedArtist(boolean noInit) {}
      
      private static final RelatedArtist defaultInstance;
      /**
       * The RelatedArtist default has both has-flags false and both strings "", so it fails
       * isInitialized and encodes to zero bytes.
       */
      public static RelatedArtist getDefaultInstance() {
        return defaultInstance;
      }
      
      public RelatedArtist getDefaultInstanceForType() {
        return defaultInstance;
      }
      
      private boolean hasArtistId;
      private java.lang.String artistId_ = "";
      public boolean hasArtistId() { return hasArtistId; }
      public java.lang.String getArtistId() { return artistId_; }
      
      private boolean hasArtistName;
      private java.lang.String artistName_ = "";
      public boolean hasArtistName() { return hasArtistName; }
      public java.lang.String getArtistName() { return artistName_; }
      
      /**
       * Empty because both fields are strings with a "" initializer. Only a message-typed field,
       * such as the bundle's main artist, needs setting here.
       */
      private void initFields() {
      }
      /**
       * A RelatedArtist missing either string fails build(), while buildPartial() returns it
       * anyway.
       */
      public final boolean isInitialized() {
        return hasArtistId && hasArtistName;
        
      }
      
      public void writeTo(com.google.protobuf.CodedOutputStream output)
                          throws java.io.IOException {
        // RelatedArtist nests no messages, so this call changes none of the bytes written. It only
        // fills memoizedSerializedSize, which a later size query then reuses.
        getSerializedSize();
        if (hasArtistId()) {
          // A present string goes out as tag byte 10, a length varint and its UTF-8 bytes. A field
          // whose has-flag is false writes nothing, even though its getter reads "".
          output.writeString(1, getArtistId());
        }
        if (hasArtistName()) {
          output.writeString(2, getArtistName());
        }
      }
      
      /**
       * -1 means "not computed yet". A real size is never negative, and 0 (no field set) is cached
       * like any other size. The cache is never cleared, so it stays right only because the
       * builder writes every field before buildPartial hands the message out.
       */
      private int memoizedSerializedSize = -1;
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;
      
        size = 0;
        // Example: id "a7" and name "café" give (1+1+2) + (1+1+5) = 11. The é takes two UTF-8
        // bytes, and the length prefix counts bytes, not chars.
        if (hasArtistId()) {
          size += com.google.protobuf.CodedOutputStream
            .computeStringSize(1, getArtistId());
        }
        if (hasArtistName()) {
          size += com.google.protobuf.CodedOutputStream
            .computeStringSize(2, getArtistName());
        }
        memoizedSerializedSize = size;
        return size;
      }
      
      /**
       * Each call makes a fresh builder over a new message. The bundle's parser calls this once
       * per tag-26 record.
       */
      public static com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist.Builder newBuilder() { return Builder.create(); }
      public Builder newBuilderForType() { return newBuilder(); }
      /**
       * Copies the present fields of this message into a fresh builder, so editing that builder
       * never changes this message.
       */
      public Builder toBuilder() { return newBuilder().mergeFrom(this); }
      /**
       * The builder holds one mutable message and every setter writes straight into it. build
       * hands over that same object and ends the builder's use.
       */
      public static final class Builder extends
          com.google.protobuf.GeneratedMessageLite.Builder<
            com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist, Builder> {
        /**
         * The message being filled. It is null after buildPartial. A setter given a non-null value
         * then throws NullPointerException when it writes the has-flag.
         */
        private com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist result;
        
        // Construct using com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist.newBuilder()
        private Builder() {}
        
        /**
         * The private constructor leaves result unset, so create is the only place a usable
         * builder is made, always with a message of its own.
         */
        private static Builder create() {
          Builder builder = new Builder();
          builder.result = new com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist();
          return builder;
        }
        
        /**
         * Gives the base Builder class the message being filled, the same object build will hand
         * out.
         */
        protected com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist internalGetResult() {
          return result;
        }
        
        /**
         * Swapping in a fresh message discards every field that was set. It throws once build has
         * run, because the builder then holds no message.
         */
        public Builder clear() {
          if (result == null) {
            throw new IllegalStateException(
              "Cannot call clear() after build().");
          }
          result = new com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist();
          return this;
        }
        
        public Builder clone() {
          // clone copies every field that is present into a fresh builder.
          return create().mergeFrom(result);
        }
        
        public com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist getDefaultInstanceForType() {
          return com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist.getDefaultInstance();
        }
        
        public boolean isInitialized() {
          // Asks the message being filled directly, so the answer tracks every setter call made so
          // far.
          return result.isInitialized();
        }
        public com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist build() {
          // The null test lets a second build() fall through to buildPartial, which reports the
          // reuse. Otherwise isInitialized would be called on a null message.
          if (result != null && !isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return buildPartial();
        }
        
        public com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist buildPartial() {
          if (result == null) {
            throw new IllegalStateException(
              "build() has already been called on this Builder.");
          }
          com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist returnMe = result;
          // Dropping the reference stops this builder from changing a message that is already
          // handed out and may have cached its size. After this, build, buildPartial and clear all
          // throw IllegalStateException.
          result = null;
          return returnMe;
        }
        
        public Builder mergeFrom(com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist other) {
          // This is an identity check. Merging the shared default instance changes nothing, so it
          // returns at once. A distinct message with no field set walks the checks below with the
          // same effect.
          if (other == com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist.getDefaultInstance()) return this;
          // Only fields marked present in other are copied, and each copied value replaces ours. A
          // field that other set to "" still overwrites.
          if (other.hasArtistId()) {
            setArtistId(other.getArtistId());
          }
          if (other.hasArtistName()) {
            setArtistName(other.getArtistName());
          }
          return this;
        }
        
        public Builder mergeFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
          // Handles one field per pass until readTag gives 0 or an end-group tag arrives. Any
          // IOException from the input goes straight to the caller, leaving the fields read so far
          // in the builder.
          while (true) {
            // Each tag is (field number << 3) | wire type. 10 = 1<<3|2 and 18 = 2<<3|2, which are
            // fields 1 and 2 as length-delimited strings.
            int tag = input.readTag();
            switch (tag) {
              // readTag returns 0 at the end of the input, which ends this message.
              case 0:
                
                return this;
              default: {
                // Unknown tags are skipped. A false return marks an end-group tag, which also ends
                // this message.
                if (!parseUnknownField(input, extensionRegistry, tag)) {
                  
                  return this;
                }
                break;
              }
              // If a field appears twice, the last value read wins.
              case 10: {
                setArtistId(input.readString());
                break;
              }
              case 18: {
                setArtistName(input.readString());
                break;
              }
            }
          }
        }
        
        
        /**
         * A null throws NullPointerException before the flag is touched, so the builder stays as
         * it was. Setting "" still marks the field present, so setArtistId("") later writes 2
         * bytes: tag 10 and length 0.
         */
        public Builder setArtistId(java.lang.String value) {
          if (value == null) { throw new NullPointerException(); }
          result.hasArtistId = true;
          result.artistId_ = value;
          return this;
        }
        
        public Builder setArtistName(java.lang.String value) {
          if (value == null) { throw new NullPointerException(); }
          result.hasArtistName = true;
          result.artistName_ = value;
          return this;
        }
        
      }
      
      static {
        // Every caller shares this one instance, and mergeFrom tests for it by identity, so its
        // fields must never change. It is made with the constructor that skips initFields; the
        // outer class is initialized before initFields runs.
        defaultInstance = new RelatedArtist(true);
        com.google.android.youtube.core.model.proto.MobileMusic.internalForceInit();
        defaultInstance.initFields();
      }
    }
    
    /**
     * Artist: id (1) and name (2) are required, biography (3) is optional. Unset strings read as
     * "", so the hasX methods tell absent apart from set to empty.
     */
    public static final class Artist extends
        com.google.protobuf.GeneratedMessageLite {
      // Use Artist.newBuilder() to construct.
      private Artist() {
        // Artist's initFields is empty, so after this both has-flags are false and all three
        // strings read "".
        initFields();
      }
      private Artist(boolean noInit) {}
      
      private static final Artist defaultInstance;
      /**
       * Besides serving callers, this object fills every unset bundle main artist, and the
       * bundle's mergeMainArtist compares against it by identity.
       */
      public static Artist getDefaultInstance() {
        return defaultInstance;
      }
      
      public Artist getDefaultInstanceForType() {
        return defaultInstance;
      }
      
      private boolean hasArtistId;
      private java.lang.String artistId_ = "";
      public boolean hasArtistId() { return hasArtistId; }
      public java.lang.String getArtistId() { return artistId_; }
      
      private boolean hasArtistName;
      private java.lang.String artistName_ = "";
      public boolean hasArtistName() { return hasArtistName; }
      public java.lang.String getArtistName() { return artistName_; }
      
      private boolean hasBiography;
      private java.lang.String biography_ = "";
      public boolean hasBiography() { return hasBiography; }
      public java.lang.String getBiography() { return biography_; }
      
      private void initFields() {
      }
      /**
       * Biography is optional and is not checked here.
       */
      public final boolean isInitialized() {
        return hasArtistId && hasArtistName;
        
      }
      
      public void writeTo(com.google.protobuf.CodedOutputStream output)
                          throws java.io.IOException {
        // Inside a bundle the cache is usually filled already. The bundle's getSerializedSize
        // reaches this Artist through computeMessageSize before any bytes are written.
        getSerializedSize();
        if (hasArtistId()) {
          output.writeString(1, getArtistId());
        }
        if (hasArtistName()) {
          output.writeString(2, getArtistName());
        }
        // Biography goes out last, with tag byte 26, and only when its has-flag is set. An Artist
        // without one encodes as fields 1 and 2 alone.
        if (hasBiography()) {
          output.writeString(3, getBiography());
        }
      }
      
      private int memoizedSerializedSize = -1;
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;
      
        size = 0;
        if (hasArtistId()) {
          size += com.google.protobuf.CodedOutputStream
            .computeStringSize(1, getArtistId());
        }
        if (hasArtistName()) {
          size += com.google.protobuf.CodedOutputStream
            .computeStringSize(2, getArtistName());
        }
        // A 200-byte biography adds 1 + 2 + 200 = 203, since a length of 128 or more takes two
        // varint bytes. A 100-byte one adds 1 + 1 + 100 = 102.
        if (hasBiography()) {
          size += com.google.protobuf.CodedOutputStream
            .computeStringSize(3, getBiography());
        }
        memoizedSerializedSize = size;
        return size;
      }
      
      public static com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist.Builder newBuilder() { return Builder.create(); }
      public Builder newBuilderForType() { return newBuilder(); }
      /**
       * Only Artist has this prototype form. It merges the prototype's present fields into a new
       * builder, and mergeMainArtist uses it to start from the stored main artist.
       */
      public static com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist.Builder newBuilder(com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist prototype) {
        return newBuilder().mergeFrom(prototype);
      }
      /**
       * Same as newBuilder().mergeFrom(this), the form the other messages use. The message itself
       * is left alone.
       */
      public Builder toBuilder() { return newBuilder(this); }
      public static final class Builder extends
          com.google.protobuf.GeneratedMessageLite.Builder<
            com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist, Builder> {
        private com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist result;
        
        // Construct using com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist.newBuilder()
        private Builder() {}
        
        private static Builder create() {
          Builder builder = new Builder();
          builder.result = new com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist();
          return builder;
        }
        
        protected com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist internalGetResult() {
          return result;
        }
        
        public Builder clear() {
          if (result == null) {
            throw new IllegalStateException(
              "Cannot call clear() after build().");
          }
          // Replacing result drops id, name and biography together. There is no per-field clear,
          // so this is the only way to unset a biography once it is set.
          result = new com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist();
          return this;
        }
        
        public Builder clone() {
          // The copy is read from result. A clone after build therefore passes null into mergeFrom
          // and throws NullPointerException at its first has-check.
          return create().mergeFrom(result);
        }
        
        public com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist getDefaultInstanceForType() {
          return com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist.getDefaultInstance();
        }
        
        public boolean isInitialized() {
          return result.isInitialized();
        }
        public com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist build() {
          if (result != null && !isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return buildPartial();
        }
        
        public com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist buildPartial() {
          if (result == null) {
            throw new IllegalStateException(
              "build() has already been called on this Builder.");
          }
          com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist returnMe = result;
          result = null;
          return returnMe;
        }
        
        public Builder mergeFrom(com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist other) {
          if (other == com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist.getDefaultInstance()) return this;
          if (other.hasArtistId()) {
            setArtistId(other.getArtistId());
          }
          if (other.hasArtistName()) {
            setArtistName(other.getArtistName());
          }
          // A biography set to "" in other still replaces ours, so a merge can empty it but never
          // unset it.
          if (other.hasBiography()) {
            setBiography(other.getBiography());
          }
          return this;
        }
        
        public Builder mergeFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
          while (true) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                
                return this;
              default: {
                if (!parseUnknownField(input, extensionRegistry, tag)) {
                  
                  return this;
                }
                break;
              }
              // A field sent with another wire type gets a different tag. Field 1 as a varint, for
              // instance, is tag 8, which falls to the unknown-field branch instead of being read
              // as a string.
              case 10: {
                setArtistId(input.readString());
                break;
              }
              case 18: {
                setArtistName(input.readString());
                break;
              }
              // 26 is 3<<3|2, the biography as a length-delimited string.
              case 26: {
                setBiography(input.readString());
                break;
              }
            }
          }
        }
        
        
        public Builder setArtistId(java.lang.String value) {
          if (value == null) { throw new NullPointerException(); }
          result.hasArtistId = true;
          result.artistId_ = value;
          return this;
        }
        
        public Builder setArtistName(java.lang.String value) {
          if (value == null) { throw new NullPointerException(); }
          result.hasArtistName = true;
          result.artistName_ = value;
          return this;
        }
        
        /**
         * Any length is accepted. The encoded size grows by the string's UTF-8 bytes plus its tag
         * and length prefix, as in the size example above.
         */
        public Builder setBiography(java.lang.String value) {
          if (value == null) { throw new NullPointerException(); }
          result.hasBiography = true;
          result.biography_ = value;
          return this;
        }
        
      }
      
      static {
        defaultInstance = new Artist(true);
        com.google.android.youtube.core.model.proto.MobileMusic.internalForceInit();
        defaultInstance.initFields();
      }
    }
    
    /**
     * An unset main artist still reads as Artist's default instance, set by initFields, never
     * null. Use hasMainArtist to tell whether it was set.
     */
    private boolean hasMainArtist;
    private com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist mainArtist_;
    public boolean hasMainArtist() { return hasMainArtist; }
    public com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist getMainArtist() { return mainArtist_; }
    
    private boolean hasBundleForCountry;
    /**
     * Optional and not part of isInitialized, so a bundle without it still builds and parses.
     */
    private java.lang.String bundleForCountry_ = "";
    public boolean hasBundleForCountry() { return hasBundleForCountry; }
    public java.lang.String getBundleForCountry() { return bundleForCountry_; }
    
    /**
     * All three lists start as the shared immutable empty list. The builder swaps in an ArrayList
     * on the first add and wraps it unmodifiable in buildPartial, so a built message's lists
     * cannot be changed through these getters.
     */
    private java.util.List<com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist> relatedArtist_ =
      java.util.Collections.emptyList();
    public java.util.List<com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist> getRelatedArtistList() {
      return relatedArtist_;
    }
    
    /**
     * Artist tracks (field 4) and mix tracks (field 5) hold the same entry type. Only their field
     * number keeps them apart, on the wire and in these two lists.
     */
    private java.util.List<com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData> artistTrack_ =
      java.util.Collections.emptyList();
    public java.util.List<com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData> getArtistTrackList() {
      return artistTrack_;
    }
    
    private java.util.List<com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData> mixTrack_ =
      java.util.Collections.emptyList();
    public java.util.List<com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData> getMixTrackList() {
      return mixTrack_;
    }
    
    private void initFields() {
      // Runs in the private constructor, so a builder's fresh bundle already holds Artist's
      // default. mergeMainArtist relies on recognizing that object by identity.
      mainArtist_ = com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist.getDefaultInstance();
    }
    /**
     * The checks recurse: a missing main artist, or any list element missing its own required
     * fields, makes the bundle invalid. Empty lists pass.
     */
    public final boolean isInitialized() {
      if (!hasMainArtist) return false;
      if (!getMainArtist().isInitialized()) return false;
      for (com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist element : getRelatedArtistList()) {
        if (!element.isInitialized()) return false;
      }
      for (com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData element : getArtistTrackList()) {
        if (!element.isInitialized()) return false;
      }
      for (com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData element : getMixTrackList()) {
        if (!element.isInitialized()) return false;
      }
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computing the size first caches the size of this message and, through computeMessageSize,
      // of every nested message. writeMessage writes each nested length prefix from that nested
      // size, so the bytes written match the cached sizes.
      getSerializedSize();
      // Fields go out in ascending field-number order. Repeated elements follow list order, with
      // one tag per element.
      if (hasMainArtist()) {
        // writeMessage emits tag byte 10, the Artist's cached size as a varint, then the Artist's
        // own fields. The cached size must match those fields or every later field is misframed.
        output.writeMessage(1, getMainArtist());
      }
      if (hasBundleForCountry()) {
        // Tag 18, a length and the country's UTF-8 bytes. It always follows the main artist,
        // whatever order the setters ran in.
        output.writeString(2, getBundleForCountry());
      }
      for (com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist element : getRelatedArtistList()) {
        // Each related artist gets its own tag-26 record. An empty list writes nothing.
        output.writeMessage(3, element);
      }
      for (com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData element : getArtistTrackList()) {
        output.writeMessage(4, element);
      }
      for (com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData element : getMixTrackList()) {
        output.writeMessage(5, element);
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // A nested message costs its tag, a length varint and its body. An Artist whose body is 20
      // bytes adds 1 + 1 + 20 = 22.
      if (hasMainArtist()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, getMainArtist());
      }
      if (hasBundleForCountry()) {
        // A string costs its tag, a length varint and its UTF-8 bytes. "US" adds 1 + 1 + 2 = 4.
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getBundleForCountry());
      }
      // Each related artist adds its tag, a length varint and its body. Three of 10 bytes each add
      // 3 × (1+1+10) = 36.
      for (com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist element : getRelatedArtistList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(3, element);
      }
      // Tags 34 and 42, for fields 4 and 5, still fit in one byte, as the tag of every field
      // number below 16 does.
      for (com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData element : getArtistTrackList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(4, element);
      }
      for (com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData element : getMixTrackList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(5, element);
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    public static com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Reads the stream to its end. buildParsed then rejects missing required fields with
      // InvalidProtocolBufferException, which fits this method's IOException signature.
      return newBuilder().mergeFrom(input).buildParsed();
    }
    
    public static com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * toBuilder copies the lists into new ArrayLists. The element messages and the main artist are
     * shared by reference, not copied.
     */
    public Builder toBuilder() { return newBuilder().mergeFrom(this); }
    /**
     * The same single-use builder as the others, plus list handling: lists are created on the
     * first add and sealed in buildPartial.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle, Builder> {
      private com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle result;
      
      // Construct using com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle();
        return builder;
      }
      
      protected com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        // A fresh bundle brings back the shared empty lists and Artist's default main artist, with
        // every has-flag false.
        result = new com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle();
        return this;
      }
      
      /**
       * clone merges the current state into a fresh builder, so its lists are new ArrayLists and
       * later adds to either builder stay separate. Element messages are still shared.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle getDefaultInstanceForType() {
        return com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        // Runs the bundle's recursive check on the message being filled, walking the main artist
        // and every list element on each call.
        return result.isInitialized();
      }
      public com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle build() {
        // Missing required fields here raise UninitializedMessageException. That exception is
        // unchecked, unlike the IOException subtype buildParsed reports.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Used only by parseFrom. It makes the same check as build(), but reports failure as a parse
       * error rather than UninitializedMessageException.
       */
      private com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        // Unlike build, there is no null test. parseFrom always calls this on a fresh builder, so
        // result cannot be null yet.
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      public com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // This is an identity test against the shared empty list. A list the builder filled is
        // wrapped unmodifiable so the getter cannot change it. Wrapping does not copy, which is
        // why result is set to null below.
        if (result.relatedArtist_ != java.util.Collections.EMPTY_LIST) {
          result.relatedArtist_ =
            java.util.Collections.unmodifiableList(result.relatedArtist_);
        }
        if (result.artistTrack_ != java.util.Collections.EMPTY_LIST) {
          result.artistTrack_ =
            java.util.Collections.unmodifiableList(result.artistTrack_);
        }
        if (result.mixTrack_ != java.util.Collections.EMPTY_LIST) {
          result.mixTrack_ =
            java.util.Collections.unmodifiableList(result.mixTrack_);
        }
        com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Singular fields set in other replace ours. The main artist is merged field by field.
       * Repeated fields are appended after our existing elements, keeping duplicates and order.
       */
      public Builder mergeFrom(com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle other) {
        if (other == com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.getDefaultInstance()) return this;
        // Goes through mergeMainArtist, not setMainArtist, so fields set on our main artist but
        // unset on other's survive the merge.
        if (other.hasMainArtist()) {
          mergeMainArtist(other.getMainArtist());
        }
        if (other.hasBundleForCountry()) {
          setBundleForCountry(other.getBundleForCountry());
        }
        if (!other.relatedArtist_.isEmpty()) {
          // This is an isEmpty test, not an identity test. Both the shared empty list and an empty
          // ArrayList are swapped for a new ArrayList, so the shared list is never added to.
          if (result.relatedArtist_.isEmpty()) {
            result.relatedArtist_ = new java.util.ArrayList<com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist>();
          }
          // addAll appends other's elements after ours by reference, so both bundles afterward
          // share those element messages.
          result.relatedArtist_.addAll(other.relatedArtist_);
        }
        if (!other.artistTrack_.isEmpty()) {
          if (result.artistTrack_.isEmpty()) {
            result.artistTrack_ = new java.util.ArrayList<com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData>();
          }
          result.artistTrack_.addAll(other.artistTrack_);
        }
        if (!other.mixTrack_.isEmpty()) {
          if (result.mixTrack_.isEmpty()) {
            result.mixTrack_ = new java.util.ArrayList<com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData>();
          }
          result.mixTrack_.addAll(other.mixTrack_);
        }
        return this;
      }
      
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Five field cases: field numbers 1 to 5 map to tags 10, 18, 26, 34 and 42, all
        // length-delimited.
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            case 10: {
              // A second field-1 record in the same input is merged into the main artist already
              // read rather than replacing it. Protobuf treats repeated singular message fields
              // this way, so an id from one record and a biography from a later one both survive.
              com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist.Builder subBuilder = com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist.newBuilder();
              if (hasMainArtist()) {
                subBuilder.mergeFrom(getMainArtist());
              }
              input.readMessage(subBuilder, extensionRegistry);
              // buildPartial skips the required-field check, so a nested artist missing id or name
              // is still stored. The bundle's isInitialized catches it in buildParsed.
              setMainArtist(subBuilder.buildPartial());
              break;
            }
            case 18: {
              // A second tag-18 record replaces the earlier country. The main artist, by contrast,
              // is merged.
              setBundleForCountry(input.readString());
              break;
            }
            case 26: {
              // Each tag-26 record becomes a new element, and wire order is kept.
              com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist.Builder subBuilder = com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist.newBuilder();
              // readMessage reads the record's length, limits the input to it, runs the
              // sub-builder's mergeFrom, then lifts the limit. The nested loop therefore sees tag
              // 0 at the record's end.
              input.readMessage(subBuilder, extensionRegistry);
              addRelatedArtist(subBuilder.buildPartial());
              break;
            }
            case 34: {
              // Tag 34 is 4<<3|2, an artist track as a length-delimited message, parsed by its own
              // MobileMusicVideoData builder.
              com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData.Builder subBuilder = com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addArtistTrack(subBuilder.buildPartial());
              break;
            }
            case 42: {
              // Tag 42 is 5<<3|2. Mix tracks go through the same steps as artist tracks but land
              // in their own list.
              com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData.Builder subBuilder = com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addMixTrack(subBuilder.buildPartial());
              break;
            }
          }
        }
      }
      
      
      public boolean hasMainArtist() {
        // Reads the message being filled, so it reflects every set and merge so far. The parse
        // loop uses it to decide whether to merge in an earlier main artist.
        return result.hasMainArtist();
      }
      public com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist getMainArtist() {
        return result.getMainArtist();
      }
      public Builder setMainArtist(com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist value) {
        // Replaces the main artist outright, unlike mergeMainArtist. A null throws before
        // hasMainArtist is touched.
        if (value == null) { throw new NullPointerException(); }
        result.hasMainArtist = true;
        result.mainArtist_ = value;
        return this;
      }
      /**
       * If a non-default main artist is already present, the set fields of value are laid over it
       * through a fresh Artist builder, which gives a new Artist. Otherwise value itself is stored
       * and shared by reference. Either way the field ends up marked present.
       */
      public Builder mergeMainArtist(com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist value) {
        if (result.hasMainArtist() &&
            result.mainArtist_ != com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist.getDefaultInstance()) {
          // Example: a stored artist with id "x" and name "A", merged with a value that sets only
          // a biography, gives a new Artist with id "x", name "A" and that biography.
          result.mainArtist_ =
            com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.Artist.newBuilder(result.mainArtist_).mergeFrom(value).buildPartial();
        } else {
          // Reached when nothing was set or the stored artist is Artist's default. Storing value
          // as is gives the same fields a merge would.
          result.mainArtist_ = value;
        }
        result.hasMainArtist = true;
        return this;
      }
      
      public Builder setBundleForCountry(java.lang.String value) {
        if (value == null) { throw new NullPointerException(); }
        // Marks field 2 present. Only clear() can unset it again.
        result.hasBundleForCountry = true;
        result.bundleForCountry_ = value;
        return this;
      }
      
      /**
       * A null element throws before the list is touched. The first add replaces the shared empty
       * list with an ArrayList.
       */
      public Builder addRelatedArtist(com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist value) {
        if (value == null) { throw new NullPointerException(); }
        if (result.relatedArtist_.isEmpty()) {
          result.relatedArtist_ = new java.util.ArrayList<com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle.RelatedArtist>();
        }
        // Appends at the end, so call order becomes list order and, through writeTo, wire order.
        result.relatedArtist_.add(value);
        return this;
      }
      
      public Builder addArtistTrack(com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData value) {
        if (value == null) { throw new NullPointerException(); }
        if (result.artistTrack_.isEmpty()) {
          result.artistTrack_ = new java.util.ArrayList<com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData>();
        }
        // Artist tracks follow the same rule: null throws first, the first add swaps in an
        // ArrayList, and later adds append.
        result.artistTrack_.add(value);
        return this;
      }
      
      public Builder addMixTrack(com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData value) {
        if (value == null) { throw new NullPointerException(); }
        if (result.mixTrack_.isEmpty()) {
          result.mixTrack_ = new java.util.ArrayList<com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData>();
        }
        result.mixTrack_.add(value);
        return this;
      }
      
    }
    
    static {
      // initFields here reads Artist.getDefaultInstance(), which runs Artist's static block first
      // if it has not yet run. The bundle default therefore holds Artist's default as its main
      // artist, with hasMainArtist false.
      defaultInstance = new MobileArtistBundle(true);
      com.google.android.youtube.core.model.proto.MobileMusic.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * MobileMusicVideoData: one video entry. Strings 1–5 and the length (field 11) are required. The
   * flags 6–8 are optional and read false when absent.
   */
  public static final class MobileMusicVideoData extends
      com.google.protobuf.GeneratedMessageLite {
    // Use MobileMusicVideoData.newBuilder() to construct.
    private MobileMusicVideoData() {
      initFields();
    }
    private MobileMusicVideoData(boolean noInit) {}
    
    private static final MobileMusicVideoData defaultInstance;
    /**
     * The default has all has-flags false, strings "", flags false and length 0. It fails
     * isInitialized and encodes to zero bytes.
     */
    public static MobileMusicVideoData getDefaultInstance() {
      return defaultInstance;
    }
    
    public MobileMusicVideoData getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    private boolean hasEncryptedId;
    private java.lang.String encryptedId_ = "";
    public boolean hasEncryptedId() { return hasEncryptedId; }
    public java.lang.String getEncryptedId() { return encryptedId_; }
    
    private boolean hasArtistId;
    private java.lang.String artistId_ = "";
    public boolean hasArtistId() { return hasArtistId; }
    public java.lang.String getArtistId() { return artistId_; }
    
    private boolean hasArtistName;
    private java.lang.String artistName_ = "";
    public boolean hasArtistName() { return hasArtistName; }
    public java.lang.String getArtistName() { return artistName_; }
    
    private boolean hasTrackId;
    private java.lang.String trackId_ = "";
    public boolean hasTrackId() { return hasTrackId; }
    public java.lang.String getTrackId() { return trackId_; }
    
    private boolean hasTrackName;
    private java.lang.String trackName_ = "";
    public boolean hasTrackName() { return hasTrackName; }
    public java.lang.String getTrackName() { return trackName_; }
    
    private boolean hasLicensed;
    private boolean licensed_ = false;
    public boolean hasLicensed() { return hasLicensed; }
    /**
     * getLicensed returns false both when the flag is unset and when it was set to false. Only
     * hasLicensed tells the two apart.
     */
    public boolean getLicensed() { return licensed_; }
    
    private boolean hasPartnerUploaded;
    private boolean partnerUploaded_ = false;
    public boolean hasPartnerUploaded() { return hasPartnerUploaded; }
    public boolean getPartnerUploaded() { return partnerUploaded_; }
    
    private boolean hasVevo;
    private boolean vevo_ = false;
    public boolean hasVevo() { return hasVevo; }
    public boolean getVevo() { return vevo_; }
    
    private boolean hasVideoLengthInSeconds;
    /**
     * Required like the strings. A length of 0 still has to be set explicitly, because
     * isInitialized reads the has-flag, not the value.
     */
    private int videoLengthInSeconds_ = 0;
    public boolean hasVideoLengthInSeconds() { return hasVideoLengthInSeconds; }
    public int getVideoLengthInSeconds() { return videoLengthInSeconds_; }
    
    private void initFields() {
    }
    /**
     * The three boolean flags are not required, so an entry without them is still valid.
     */
    public final boolean isInitialized() {
      return hasEncryptedId && hasArtistId && hasArtistName
        && hasTrackId && hasTrackName
        && hasVideoLengthInSeconds;
      
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (hasEncryptedId()) {
        output.writeString(1, getEncryptedId());
      }
      if (hasArtistId()) {
        output.writeString(2, getArtistId());
      }
      if (hasArtistName()) {
        output.writeString(3, getArtistName());
      }
      if (hasTrackId()) {
        output.writeString(4, getTrackId());
      }
      if (hasTrackName()) {
        output.writeString(5, getTrackName());
      }
      if (hasLicensed()) {
        // A present bool goes out as its tag and one byte, 0 or 1. A false is written too once its
        // has-flag is set.
        output.writeBool(6, getLicensed());
      }
      if (hasPartnerUploaded()) {
        output.writeBool(7, getPartnerUploaded());
      }
      if (hasVevo()) {
        output.writeBool(8, getVevo());
      }
      if (hasVideoLengthInSeconds()) {
        // Field 11 goes out last, after the optional flags, which keeps fields in number order on
        // the wire.
        output.writeInt32(11, getVideoLengthInSeconds());
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // Example: five 5-byte strings and a length of 215 give 5 × (1+1+5) + (1+2) = 38 bytes, plus
      // 2 for each flag that is set.
      if (hasEncryptedId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getEncryptedId());
      }
      if (hasArtistId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getArtistId());
      }
      if (hasArtistName()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getArtistName());
      }
      if (hasTrackId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(4, getTrackId());
      }
      if (hasTrackName()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(5, getTrackName());
      }
      if (hasLicensed()) {
        // Each bool that is present costs 2 bytes, the tag plus one value byte, whether it is true
        // or false.
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(6, getLicensed());
      }
      if (hasPartnerUploaded()) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(7, getPartnerUploaded());
      }
      if (hasVevo()) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(8, getVevo());
      }
      if (hasVideoLengthInSeconds()) {
        // int32 varint sizes: 0 adds 2 bytes, and 215 adds 3 because 215 ≥ 128 needs two varint
        // bytes. A negative value adds 11 bytes because a negative int32 is sign-extended to ten
        // bytes.
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(11, getVideoLengthInSeconds());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    public static com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData.Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public Builder toBuilder() { return newBuilder().mergeFrom(this); }
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData, Builder> {
      private com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData result;
      
      // Construct using com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData();
        return builder;
      }
      
      protected com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData();
        return this;
      }
      
      public Builder clone() {
        // Copies each present field into a fresh builder. With no list or message fields here, the
        // clone shares nothing mutable with this builder.
        return create().mergeFrom(result);
      }
      
      public com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData getDefaultInstanceForType() {
        return com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * No lists to seal here, so this only hands over result and drops the builder's reference.
       */
      public com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData returnMe = result;
        result = null;
        return returnMe;
      }
      
      public Builder mergeFrom(com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData other) {
        // An identity test against the default, then nine independent checks. Each field present
        // in other replaces ours, and absent ones leave ours.
        if (other == com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData.getDefaultInstance()) return this;
        if (other.hasEncryptedId()) {
          setEncryptedId(other.getEncryptedId());
        }
        if (other.hasArtistId()) {
          setArtistId(other.getArtistId());
        }
        if (other.hasArtistName()) {
          setArtistName(other.getArtistName());
        }
        if (other.hasTrackId()) {
          setTrackId(other.getTrackId());
        }
        if (other.hasTrackName()) {
          setTrackName(other.getTrackName());
        }
        if (other.hasLicensed()) {
          // A false that other explicitly set overwrites a true here. An unset flag in other
          // changes nothing.
          setLicensed(other.getLicensed());
        }
        if (other.hasPartnerUploaded()) {
          setPartnerUploaded(other.getPartnerUploaded());
        }
        if (other.hasVevo()) {
          setVevo(other.getVevo());
        }
        if (other.hasVideoLengthInSeconds()) {
          setVideoLengthInSeconds(other.getVideoLengthInSeconds());
        }
        return this;
      }
      
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            // Tags 10, 18, 26, 34 and 42 are fields 1 to 5, each n<<3|2, a length-delimited
            // string.
            case 10: {
              setEncryptedId(input.readString());
              break;
            }
            case 18: {
              setArtistId(input.readString());
              break;
            }
            case 26: {
              setArtistName(input.readString());
              break;
            }
            case 34: {
              setTrackId(input.readString());
              break;
            }
            case 42: {
              setTrackName(input.readString());
              break;
            }
            // 48, 56 and 64 are fields 6, 7 and 8 with wire type 0 (varint), e.g. 6<<3 = 48.
            case 48: {
              // readBool reads a varint and returns true for any nonzero value, so a byte 2 reads
              // as true.
              setLicensed(input.readBool());
              break;
            }
            case 56: {
              setPartnerUploaded(input.readBool());
              break;
            }
            case 64: {
              setVevo(input.readBool());
              break;
            }
            // Field 11 as a varint gives tag 11<<3 = 88, still a single byte. Tags for fields 9
            // and 10 land in the unknown-field branch.
            case 88: {
              // readInt32 takes the varint as a signed int, so the ten-byte form of a negative
              // length comes back negative and is stored as read.
              setVideoLengthInSeconds(input.readInt32());
              break;
            }
          }
        }
      }
      
      
      public Builder setEncryptedId(java.lang.String value) {
        if (value == null) { throw new NullPointerException(); }
        result.hasEncryptedId = true;
        result.encryptedId_ = value;
        return this;
      }
      
      public Builder setArtistId(java.lang.String value) {
        if (value == null) { throw new NullPointerException(); }
        result.hasArtistId = true;
        result.artistId_ = value;
        return this;
      }
      
      public Builder setArtistName(java.lang.String value) {
        if (value == null) { throw new NullPointerException(); }
        result.hasArtistName = true;
        result.artistName_ = value;
        return this;
      }
      
      public Builder setTrackId(java.lang.String value) {
        if (value == null) { throw new NullPointerException(); }
        result.hasTrackId = true;
        result.trackId_ = value;
        return this;
      }
      
      public Builder setTrackName(java.lang.String value) {
        if (value == null) { throw new NullPointerException(); }
        result.hasTrackName = true;
        result.trackName_ = value;
        return this;
      }
      
      public Builder setLicensed(boolean value) {
        // A primitive needs no null check. Setting false still marks the field present, so writeTo
        // will emit it.
        result.hasLicensed = true;
        result.licensed_ = value;
        return this;
      }
      
      public Builder setPartnerUploaded(boolean value) {
        result.hasPartnerUploaded = true;
        result.partnerUploaded_ = value;
        return this;
      }
      
      public Builder setVevo(boolean value) {
        result.hasVevo = true;
        result.vevo_ = value;
        return this;
      }
      
      /**
       * There is no range check: 0 and negative values are stored and marked present like any
       * other.
       */
      public Builder setVideoLengthInSeconds(int value) {
        result.hasVideoLengthInSeconds = true;
        result.videoLengthInSeconds_ = value;
        return this;
      }
      
    }
    
    static {
      defaultInstance = new MobileMusicVideoData(true);
      com.google.android.youtube.core.model.proto.MobileMusic.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * MobileGetMusicVideoDataRequest: a required country code (field 1) and any number of video ids
   * (field 2, repeated strings, each with its own tag).
   */
  public static final class MobileGetMusicVideoDataRequest extends
      com.google.protobuf.GeneratedMessageLite {
    // Use MobileGetMusicVideoDataRequest.newBuilder() to construct.
    private MobileGetMusicVideoDataRequest() {
      initFields();
    }
    private MobileGetMusicVideoDataRequest(boolean noInit) {}
    
    private static final MobileGetMusicVideoDataRequest defaultInstance;
    /**
     * The default's country code is unset, so it fails isInitialized even though an empty id list
     * is valid.
     */
    public static MobileGetMusicVideoDataRequest getDefaultInstance() {
      return defaultInstance;
    }
    
    public MobileGetMusicVideoDataRequest getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    private boolean hasCountryCode;
    private java.lang.String countryCode_ = "";
    public boolean hasCountryCode() { return hasCountryCode; }
    public java.lang.String getCountryCode() { return countryCode_; }
    
    /**
     * Starts as the shared empty list. The builder swaps in an ArrayList on the first add and
     * wraps it in buildPartial, as for the bundle's lists.
     */
    private java.util.List<java.lang.String> videoId_ =
      java.util.Collections.emptyList();
    public java.util.List<java.lang.String> getVideoIdList() {
      return videoId_;
    }
    
    private void initFields() {
    }
    public final boolean isInitialized() {
      // Only the country code is required, and an empty id list is valid.
      return hasCountryCode;
      
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (hasCountryCode()) {
        // Country code goes first as field 1, then one tag-18 record per id in list order. Ids are
        // not packed into one record.
        output.writeString(1, getCountryCode());
      }
      for (java.lang.String element : getVideoIdList()) {
        output.writeString(2, element);
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasCountryCode()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getCountryCode());
      }
      {
        // Example: country "US" plus ids "abc" and "defgh" gives 4 + (1+3) + (1+5) + 2 tag bytes =
        // 16. The count of one tag byte per id holds because tag 18 is below 128. A field number
        // of 16 or more would need two bytes per tag.
        int dataSize = 0;
        // computeStringSizeNoTag counts each id's length varint and UTF-8 bytes. The tag bytes are
        // added all at once below.
        for (java.lang.String element : getVideoIdList()) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeStringSizeNoTag(element);
        }
        size += dataSize;
        // one tag byte per repeated element
        size += 1 * getVideoIdList().size();
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    public static com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataRequest.Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public Builder toBuilder() { return newBuilder().mergeFrom(this); }
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataRequest, Builder> {
      private com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataRequest result;
      
      // Construct using com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataRequest.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataRequest();
        return builder;
      }
      
      protected com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataRequest internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataRequest();
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataRequest getDefaultInstanceForType() {
        return com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataRequest.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataRequest build() {
        // A request without a country code throws here even when ids were added.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      public com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataRequest buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // Same sealing as the other lists: the ArrayList is wrapped, not copied, and the builder
        // then drops its message.
        if (result.videoId_ != java.util.Collections.EMPTY_LIST) {
          result.videoId_ =
            java.util.Collections.unmodifiableList(result.videoId_);
        }
        com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataRequest returnMe = result;
        result = null;
        return returnMe;
      }
      
      public Builder mergeFrom(com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataRequest other) {
        if (other == com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataRequest.getDefaultInstance()) return this;
        if (other.hasCountryCode()) {
          setCountryCode(other.getCountryCode());
        }
        // Other's ids are appended after ours, so merging two requests joins their lists with
        // duplicates kept. Other's country code, when set, replaces ours.
        if (!other.videoId_.isEmpty()) {
          if (result.videoId_.isEmpty()) {
            result.videoId_ = new java.util.ArrayList<java.lang.String>();
          }
          result.videoId_.addAll(other.videoId_);
        }
        return this;
      }
      
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            case 10: {
              // A second country code in the input replaces the first, as for any singular field.
              setCountryCode(input.readString());
              break;
            }
            case 18: {
              // Each tag-18 record appends one id, so duplicates and wire order are kept.
              addVideoId(input.readString());
              break;
            }
          }
        }
      }
      
      
      public Builder setCountryCode(java.lang.String value) {
        if (value == null) { throw new NullPointerException(); }
        result.hasCountryCode = true;
        result.countryCode_ = value;
        return this;
      }
      
      public Builder addVideoId(java.lang.String value) {
        // A null id throws before the list is touched. An id of "" is kept as an element and costs
        // 2 bytes on the wire: its tag and a zero length.
        if (value == null) { throw new NullPointerException(); }
        if (result.videoId_.isEmpty()) {
          result.videoId_ = new java.util.ArrayList<java.lang.String>();
        }
        result.videoId_.add(value);
        return this;
      }
      /**
       * Appends every value in iteration order after any ids already present. The list is created
       * first so the shared empty list is never written to.
       */
      public Builder addAllVideoId(
          java.lang.Iterable<? extends java.lang.String> values) {
        // The swap happens even when values turns out empty. That leaves an empty ArrayList, which
        // buildPartial wraps and which reads the same as the shared empty list.
        if (result.videoId_.isEmpty()) {
          result.videoId_ = new java.util.ArrayList<java.lang.String>();
        }
        super.addAll(values, result.videoId_);
        return this;
      }
      
    }
    
    static {
      defaultInstance = new MobileGetMusicVideoDataRequest(true);
      com.google.android.youtube.core.model.proto.MobileMusic.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * MobileGetMusicVideoDataResponse: a list of music video entries (field 1). It is valid when
   * empty; otherwise every entry needs its own required fields.
   */
  public static final class MobileGetMusicVideoDataResponse extends
      com.google.protobuf.GeneratedMessageLite {
    // Use MobileGetMusicVideoDataResponse.newBuilder() to construct.
    private MobileGetMusicVideoDataResponse() {
      initFields();
    }
    private MobileGetMusicVideoDataResponse(boolean noInit) {}
    
    private static final MobileGetMusicVideoDataResponse defaultInstance;
    /**
     * The response default holds the shared empty list, so it passes isInitialized and encodes to
     * zero bytes.
     */
    public static MobileGetMusicVideoDataResponse getDefaultInstance() {
      return defaultInstance;
    }
    
    public MobileGetMusicVideoDataResponse getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    private java.util.List<com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData> musicVideo_ =
      java.util.Collections.emptyList();
    public java.util.List<com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData> getMusicVideoList() {
      return musicVideo_;
    }
    
    private void initFields() {
    }
    public final boolean isInitialized() {
      // Returns false at the first entry that fails. An empty list returns true.
      for (com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData element : getMusicVideoList()) {
        if (!element.isInitialized()) return false;
      }
      return true;
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      for (com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData element : getMusicVideoList()) {
        // Each entry becomes a tag-10 record framed by its cached size, in list order.
        output.writeMessage(1, element);
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // Example: two 38-byte entries add 2 × (1 + 1 + 38) = 80.
      for (com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData element : getMusicVideoList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, element);
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * One entry missing a required field makes this throw InvalidProtocolBufferException for the
     * whole response.
     */
    public static com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataResponse parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    
    public static com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataResponse.Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public Builder toBuilder() { return newBuilder().mergeFrom(this); }
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataResponse, Builder> {
      private com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataResponse result;
      
      // Construct using com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataResponse.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataResponse();
        return builder;
      }
      
      protected com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataResponse internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataResponse();
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataResponse getDefaultInstanceForType() {
        return com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataResponse.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataResponse build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      private com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataResponse buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          // Turns any entry missing a required field into the checked parse error that parseFrom's
          // IOException signature allows.
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      public com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataResponse buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        if (result.musicVideo_ != java.util.Collections.EMPTY_LIST) {
          result.musicVideo_ =
            java.util.Collections.unmodifiableList(result.musicVideo_);
        }
        com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataResponse returnMe = result;
        result = null;
        return returnMe;
      }
      
      public Builder mergeFrom(com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataResponse other) {
        if (other == com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataResponse.getDefaultInstance()) return this;
        if (!other.musicVideo_.isEmpty()) {
          if (result.musicVideo_.isEmpty()) {
            result.musicVideo_ = new java.util.ArrayList<com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData>();
          }
          // Other's entries are appended after ours and shared by reference.
          result.musicVideo_.addAll(other.musicVideo_);
        }
        return this;
      }
      
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            case 10: {
              // Tag 10 is field 1 as a length-delimited message. Each record is parsed by a fresh
              // entry builder and appended in wire order.
              com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData.Builder subBuilder = com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              // Entries are built without the required-field check. parseFrom checks them all at
              // the end through isInitialized.
              addMusicVideo(subBuilder.buildPartial());
              break;
            }
          }
        }
      }
      
      
      public Builder addMusicVideo(com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData value) {
        if (value == null) { throw new NullPointerException(); }
        if (result.musicVideo_.isEmpty()) {
          result.musicVideo_ = new java.util.ArrayList<com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData>();
        }
        result.musicVideo_.add(value);
        return this;
      }
      
    }
    
    static {
      defaultInstance = new MobileGetMusicVideoDataResponse(true);
      com.google.android.youtube.core.model.proto.MobileMusic.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * MobileGetArtistOneCallRequest: artist id (field 1) and country code (field 2), both required.
   */
  public static final class MobileGetArtistOneCallRequest extends
      com.google.protobuf.GeneratedMessageLite {
    // Use MobileGetArtistOneCallRequest.newBuilder() to construct.
    private MobileGetArtistOneCallRequest() {
      initFields();
    }
    private MobileGetArtistOneCallRequest(boolean noInit) {}
    
    private static final MobileGetArtistOneCallRequest defaultInstance;
    /**
     * Both fields are unset, so this default fails isInitialized and encodes to zero bytes.
     */
    public static MobileGetArtistOneCallRequest getDefaultInstance() {
      return defaultInstance;
    }
    
    public MobileGetArtistOneCallRequest getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    private boolean hasArtistId;
    private java.lang.String artistId_ = "";
    public boolean hasArtistId() { return hasArtistId; }
    public java.lang.String getArtistId() { return artistId_; }
    
    private boolean hasCountryCode;
    private java.lang.String countryCode_ = "";
    public boolean hasCountryCode() { return hasCountryCode; }
    public java.lang.String getCountryCode() { return countryCode_; }
    
    private void initFields() {
    }
    /**
     * build() throws if either field was never set. Setting either to "" is enough to pass.
     */
    public final boolean isInitialized() {
      return hasArtistId && hasCountryCode;
      
    }
    
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      // Artist id goes out as field 1, then country code as field 2. A field never set writes
      // nothing, so a message from buildPartial encodes only what it has.
      if (hasArtistId()) {
        output.writeString(1, getArtistId());
      }
      if (hasCountryCode()) {
        output.writeString(2, getCountryCode());
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // Example: artist id "ab12" and country "US" give (1+1+4) + (1+1+2) = 10 bytes.
      if (hasArtistId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getArtistId());
      }
      if (hasCountryCode()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getCountryCode());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    public static com.google.android.youtube.core.model.proto.MobileMusic.MobileGetArtistOneCallRequest.Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public Builder toBuilder() { return newBuilder().mergeFrom(this); }
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.google.android.youtube.core.model.proto.MobileMusic.MobileGetArtistOneCallRequest, Builder> {
      private com.google.android.youtube.core.model.proto.MobileMusic.MobileGetArtistOneCallRequest result;
      
      // Construct using com.google.android.youtube.core.model.proto.MobileMusic.MobileGetArtistOneCallRequest.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.google.android.youtube.core.model.proto.MobileMusic.MobileGetArtistOneCallRequest();
        return builder;
      }
      
      protected com.google.android.youtube.core.model.proto.MobileMusic.MobileGetArtistOneCallRequest internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.google.android.youtube.core.model.proto.MobileMusic.MobileGetArtistOneCallRequest();
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public com.google.android.youtube.core.model.proto.MobileMusic.MobileGetArtistOneCallRequest getDefaultInstanceForType() {
        return com.google.android.youtube.core.model.proto.MobileMusic.MobileGetArtistOneCallRequest.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public com.google.android.youtube.core.model.proto.MobileMusic.MobileGetArtistOneCallRequest build() {
        // Throws unless both setters have run, directly or through mergeFrom. This message has no
        // parseFrom, so this is its only required-field check.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      public com.google.android.youtube.core.model.proto.MobileMusic.MobileGetArtistOneCallRequest buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        com.google.android.youtube.core.model.proto.MobileMusic.MobileGetArtistOneCallRequest returnMe = result;
        result = null;
        return returnMe;
      }
      
      public Builder mergeFrom(com.google.android.youtube.core.model.proto.MobileMusic.MobileGetArtistOneCallRequest other) {
        // Either field present in other replaces ours. An absent one leaves ours.
        if (other == com.google.android.youtube.core.model.proto.MobileMusic.MobileGetArtistOneCallRequest.getDefaultInstance()) return this;
        if (other.hasArtistId()) {
          setArtistId(other.getArtistId());
        }
        if (other.hasCountryCode()) {
          setCountryCode(other.getCountryCode());
        }
        return this;
      }
      
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                
                return this;
              }
              break;
            }
            case 10: {
              // Tag 10 (field 1) carries the artist id and tag 18 (field 2) the country code. A
              // repeated field keeps the last value read.
              setArtistId(input.readString());
              break;
            }
            case 18: {
              setCountryCode(input.readString());
              break;
            }
          }
        }
      }
      
      
      public Builder setArtistId(java.lang.String value) {
        if (value == null) { throw new NullPointerException(); }
        result.hasArtistId = true;
        result.artistId_ = value;
        return this;
      }
      
      public Builder setCountryCode(java.lang.String value) {
        if (value == null) { throw new NullPointerException(); }
        result.hasCountryCode = true;
        result.countryCode_ = value;
        return this;
      }
      
    }
    
    static {
      defaultInstance = new MobileGetArtistOneCallRequest(true);
      com.google.android.youtube.core.model.proto.MobileMusic.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
}
