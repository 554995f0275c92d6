/*
 * Wraps a native chat service object so Java code can send, acknowledge, search and delete
 * messages and open conversations. Each service method forwards to a flooJNI call with the stored
 * native pointer. Java wrappers become native pointers on the way in, and returned pointers or
 * status ints are wrapped on the way out. Query methods hand a caller-created list to native code
 * and report their outcome as a BMXErrorCode. The native object is released through delete, called
 * explicitly or from finalize, after which the stored pointer is zero.
 */
package im.floo.floolib;

public class BMXChatService {
  /**
   * Address of the native object, or 0 once delete has run.
   */
  private transient long swigCPtr;
  /**
   * True when this wrapper is responsible for freeing the native object; delete clears it before
   * freeing, so the free happens at most once.
   */
  protected transient boolean swigCMemOwn;

  /**
   * Wraps an existing pointer; cMemoryOwn decides whether delete will later free it.
   */
  protected BMXChatService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Unwraps a wrapper for JNI calls; a null wrapper becomes the 0 pointer.
   */
  protected static long getCPtr(BMXChatService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Runs delete when the garbage collector reclaims an undeleted wrapper; after an explicit delete
   * the pointer is already 0 and this does nothing.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

	/**
	 * Synchronized so an explicit call and the finalizer cannot both pass the non-zero check and
	 * free the same object twice. A wrapper that does not own the object only forgets its pointer.
	 */
	public synchronized void delete() {
	    if(swigCPtr != 0) {
	      if (swigCMemOwn) {
	        swigCMemOwn = false;
	        flooJNI.delete_BMXChatService(swigCPtr);
	      }
	      // Zeroed even when the object was not owned, so a repeated delete returns at the first
	      // check.
	      swigCPtr=0;
	    }
	}
	
	/**
	 * Each message method passes the message's native pointer together with the wrapper itself.
	 * The Java argument keeps the wrapper reachable, so its finalizer cannot free the native
	 * message while the call is running.
	 */
	public void sendMessage(BMXMessage message) {
        flooJNI.BMXChatService_sendMessage(swigCPtr, this, BMXMessage.getCPtr(message), message);
    }

    public void resendMessage(BMXMessage message) {
        flooJNI.BMXChatService_resendMessage(swigCPtr, this, BMXMessage.getCPtr(message), message);
    }

    public void ackMessage(BMXMessage message) {
        flooJNI.BMXChatService_ackMessage(swigCPtr, this, BMXMessage.getCPtr(message), message);
    }

    public void ackMessageDelivered(BMXMessage message) {
        flooJNI.BMXChatService_ackMessageDelivered(swigCPtr, this, BMXMessage.getCPtr(message), message);
    }

    public void replaceMessage(BMXMessage message) {
        flooJNI.BMXChatService_replaceMessage(swigCPtr, this, BMXMessage.getCPtr(message), message);
    }

    /**
     * Unlike the other download methods this takes no message; chat type, target id and call id go
     * straight through as a primitive and strings.
     */
    public void downloadAttachmentByUrl(long chatType, String targetId, String callId) {
        flooJNI.BMXChatService_downloadAttachmentByUrl(swigCPtr, this, chatType, targetId, callId);
    }
    
    public void downloadAttachment(BMXMessage message) {
        flooJNI.BMXChatService_downloadAttachment(swigCPtr, this, BMXMessage.getCPtr(message), message);
    }

    /**
     * strategy must be non-null because swigValue() is called on it here; the int sent is 1 for
     * ThirdpartyServerCreate and 2 for LocalServerCreate.
     */
    public void downloadThumbnail(BMXMessage message, ThumbnailStrategy strategy) {
        flooJNI.BMXChatService_downloadThumbnail__SWIG_0(swigCPtr, this, BMXMessage.getCPtr(message), message, strategy.swigValue());
    }

    /**
     * Omits the strategy and calls a separate native entry point.
     */
    public void downloadThumbnail(BMXMessage message) {
        flooJNI.BMXChatService_downloadThumbnail__SWIG_1(swigCPtr, this, BMXMessage.getCPtr(message), message);
    }

    /**
     * The native int status is converted to BMXErrorCode through swigToEnum.
     */
    public BMXErrorCode insertMessages(BMXMessageList messageList) {
        return BMXErrorCode.swigToEnum(flooJNI.BMXChatService_insertMessages(swigCPtr, this, BMXMessageList.getCPtr(messageList), messageList));
    }

    /**
     * This form returns a status code; the single-message overload below returns nothing and uses
     * a different native entry point.
     */
    public BMXErrorCode forwardMessage(BMXMessageList messageList, BMXConversation conversation, BMXMessage leaveMessage) {
        return BMXErrorCode.swigToEnum(flooJNI.BMXChatService_forwardMessage__SWIG_0(swigCPtr, this, BMXMessageList.getCPtr(messageList), messageList, BMXConversation.getCPtr(conversation), conversation, BMXMessage.getCPtr(leaveMessage), leaveMessage));
    }

    public void forwardMessage(BMXMessage message) {
        flooJNI.BMXChatService_forwardMessage__SWIG_1(swigCPtr, this, BMXMessage.getCPtr(message), message);
    }

    public void recallMessage(BMXMessage message) {
        flooJNI.BMXChatService_recallMessage(swigCPtr, this, BMXMessage.getCPtr(message), message);
    }

    /**
     * The caller supplies unreadUserId, which is handed to native code by its native pointer; the
     * method itself returns only the status code.
     */
    public BMXErrorCode getGroupAckMessageUnreadUserIdList(BMXMessage message, ListOfLongLong unreadUserId) {
        return BMXErrorCode.swigToEnum(flooJNI.BMXChatService_getGroupAckMessageUnreadUserIdList(swigCPtr, this, BMXMessage.getCPtr(message), message, ListOfLongLong.getCPtr(unreadUserId),
                unreadUserId));
    }

    public BMXErrorCode getGroupAckMessageUserIdList(BMXMessage message, ListOfLongLong readUserId) {
        return BMXErrorCode.swigToEnum(flooJNI.BMXChatService_getGroupAckMessageUserIdList(swigCPtr, this, BMXMessage.getCPtr(message), message, ListOfLongLong.getCPtr(readUserId),
                readUserId));
    }

    public void readAllMessage(BMXMessage message) {
        flooJNI.BMXChatService_readAllMessage(swigCPtr, this, BMXMessage.getCPtr(message), message);
    }

    /**
     * localOnly is forwarded as given; the one-argument overload calls a separate native entry
     * point without it.
     */
    public void removeMessage(BMXMessage message, boolean localOnly) {
        flooJNI.BMXChatService_removeMessage__SWIG_0(swigCPtr, this, BMXMessage.getCPtr(message), message, localOnly);
    }

    public void removeMessage(BMXMessage message) {
        flooJNI.BMXChatService_removeMessage__SWIG_1(swigCPtr, this, BMXMessage.getCPtr(message), message);
    }

    public void cancelUploadAttachment(BMXMessage message) {
        flooJNI.BMXChatService_cancelUploadAttachment(swigCPtr, this, BMXMessage.getCPtr(message), message);
    }

    public void cancelDownloadAttachment(BMXMessage message) {
        flooJNI.BMXChatService_cancelDownloadAttachment(swigCPtr, this, BMXMessage.getCPtr(message), message);
    }

    /**
     * offset and limit are forwarded unchecked, and direction must be non-null because its
     * swigValue() is read here.
     */
    public BMXErrorCode searchMessages(String keyword, long offset, long limit, BMXMessageListList messageList, BMXConversation.Direction direction) {
        return BMXErrorCode.swigToEnum(flooJNI.BMXChatService_searchMessages__SWIG_0(swigCPtr, this, keyword, offset, limit, BMXMessageListList.getCPtr(messageList), messageList, direction.swigValue()));
    }

    public BMXErrorCode searchMessages(String keyword, long offset, long limit, BMXMessageListList messageList) {
        return BMXErrorCode.swigToEnum(flooJNI.BMXChatService_searchMessages__SWIG_1(swigCPtr, this, keyword, offset, limit, BMXMessageListList.getCPtr(messageList), messageList));
    }

    public BMXErrorCode searchMessagesByKeyWords(String keywords, long offset, long limit, BMXMessageListList listMessageList, BMXConversation.Direction direction)   {
        return BMXErrorCode.swigToEnum(flooJNI.BMXChatService_searchMessagesByKeyWords__SWIG_0(swigCPtr, this, keywords, offset, limit, BMXMessageListList.getCPtr(listMessageList),
                listMessageList,
                direction.swigValue()));
    }

    public BMXErrorCode searchMessagesByKeyWords(String keywords, long offset, long limit, BMXMessageListList listMessageList)   {
        return BMXErrorCode.swigToEnum(
                flooJNI.BMXChatService_searchMessagesByKeyWords__SWIG_1(swigCPtr, this, keywords, offset, limit, BMXMessageListList.getCPtr(listMessageList), listMessageList));
    }

    /**
     * timestamp and limit pass through unchanged alongside the caller's messageList pointer.
     */
    public BMXErrorCode retrieveHistoryMessages(BMXConversation conversation, long timestamp, long limit, BMXMessageList messageList) {
        return BMXErrorCode.swigToEnum(flooJNI.BMXChatService_retrieveHistoryMessages(swigCPtr, this, BMXConversation.getCPtr(conversation), conversation, timestamp, limit, BMXMessageList.getCPtr(messageList), messageList));
    }

    /**
     * A 0 pointer from native code becomes null; otherwise the new wrapper owns the message, so
     * its delete or finalizer frees it.
     */
    public BMXMessage getMessage(long msgId) {
        long cPtr = flooJNI.BMXChatService_getMessage(swigCPtr, this, msgId);
        return (cPtr == 0) ? null : new BMXMessage(cPtr, true);
    }

    /**
     * No null check here: the returned pointer is always wrapped, with ownership given to the new
     * list.
     */
    public BMXConversationList getAllConversations() {
        return new BMXConversationList(flooJNI.BMXChatService_getAllConversations(swigCPtr, this), true);
    }

    public int getAllConversationsUnreadCount() {
        return flooJNI.BMXChatService_getAllConversationsUnreadCount(swigCPtr, this);
    }

    /**
     * type must be non-null. A 0 pointer gives null, and a non-zero one is wrapped as owned, as in
     * getMessage.
     */
    public BMXConversation openConversation(long conversationId, BMXConversation.Type type, boolean fill) {
        long cPtr = flooJNI.BMXChatService_openConversation__SWIG_0(swigCPtr, this, conversationId, type.swigValue(), fill);
        return (cPtr == 0) ? null : new BMXConversation(cPtr, true);
    }

    /**
     * Same as above without fill, through its own native entry point.
     */
    public BMXConversation openConversation(long conversationId, BMXConversation.Type type) {
        long cPtr = flooJNI.BMXChatService_openConversation__SWIG_1(swigCPtr, this, conversationId, type.swigValue());
        return (cPtr == 0) ? null : new BMXConversation(cPtr, true);
    }

    public void deleteConversation(long conversationId, boolean localOnly) {
        flooJNI.BMXChatService_deleteConversation__SWIG_0(swigCPtr, this, conversationId, localOnly);
    }

    public void deleteConversation(long conversationId) {
        flooJNI.BMXChatService_deleteConversation__SWIG_1(swigCPtr, this, conversationId);
    }

    public int transferingNum() {
        return flooJNI.BMXChatService_transferingNum(swigCPtr, this);
    }

    public String attachmentDirForConversation(long conversationId) {
        return flooJNI.BMXChatService_attachmentDirForConversation(swigCPtr, this, conversationId);
    }

    public String attachmentDir() {
        return flooJNI.BMXChatService_attachmentDir(swigCPtr, this);
    }

    /**
     * The listener crosses as native pointer plus wrapper; removeChatListener pairs them the same
     * way.
     */
    public void addChatListener(BMXChatServiceListener listener) {
        flooJNI.BMXChatService_addChatListener(swigCPtr, this, BMXChatServiceListener.getCPtr(listener), listener);
    }

    public void removeChatListener(BMXChatServiceListener listener) {
        flooJNI.BMXChatService_removeChatListener(swigCPtr, this, BMXChatServiceListener.getCPtr(listener), listener);
    }

    public BMXErrorCode getGroupUnPlayAckMessageUserIdList(BMXMessage message, ListOfLongLong userIdList) {
        return BMXErrorCode.swigToEnum(
                flooJNI.BMXChatService_getGroupUnPlayAckMessageUserIdList(swigCPtr, this, BMXMessage.getCPtr(message), message, ListOfLongLong.getCPtr(userIdList), userIdList));
    }

    public BMXErrorCode getGroupPlayAckMessageUserIdList(BMXMessage message, ListOfLongLong playUserId) {
        return BMXErrorCode.swigToEnum(flooJNI.BMXChatService_getGroupPlayAckMessageUserIdList(swigCPtr, this, BMXMessage.getCPtr(message), message, ListOfLongLong.getCPtr(playUserId)
                , playUserId));
    }

    public void appendMessageContent(BMXMessage message) {
        flooJNI.BMXChatService_appendMessageContent(swigCPtr, this, BMXMessage.getCPtr(message), message);
    }

    public void ackPlayMessage(BMXMessage message) {
        flooJNI.BMXChatService_ackPlayMessage(swigCPtr, this, BMXMessage.getCPtr(message), message);
    }

    public void readCancel(BMXMessage message) {
        flooJNI.BMXChatService_readCancel(swigCPtr, this, BMXMessage.getCPtr(message), message);
    }
    
    /**
     * Each constant stores the int sent to native code. ThirdpartyServerCreate is given 1
     * explicitly, which sets the counter to 2, so LocalServerCreate takes 2.
     */
    public enum ThumbnailStrategy {
        ThirdpartyServerCreate(1),
        LocalServerCreate;

        public final int swigValue() {
            return swigValue;
        }

        /**
         * Tries the value as an array index first, then scans all constants. For 1, index 1 holds
         * LocalServerCreate (value 2), so the scan finds ThirdpartyServerCreate. For 2 the index
         * is out of range and the scan finds LocalServerCreate. For 0 nothing matches and
         * IllegalArgumentException is thrown.
         */
        public static ThumbnailStrategy swigToEnum(int swigValue) {
            ThumbnailStrategy[] swigValues = ThumbnailStrategy.class.getEnumConstants();
            if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue ==
                    swigValue)
                return swigValues[swigValue];
            for (ThumbnailStrategy swigEnum : swigValues)
                if (swigEnum.swigValue == swigValue)
                    return swigEnum;
            throw new IllegalArgumentException("No enum " + ThumbnailStrategy.class + " with value " +
                    swigValue);
        }

        /**
         * Takes the current counter value and advances the counter by one.
         */
        @SuppressWarnings("unused")
		private ThumbnailStrategy() {
            this.swigValue = SwigNext.next++;
        }

        @SuppressWarnings("unused")
		private ThumbnailStrategy(int swigValue) {
            this.swigValue = swigValue;
            SwigNext.next = swigValue+1;
        }

        /**
         * Copies another constant's value and continues numbering after it.
         */
        @SuppressWarnings("unused")
		private ThumbnailStrategy(ThumbnailStrategy swigEnum) {
            this.swigValue = swigEnum.swigValue;
            SwigNext.next = this.swigValue+1;
        }

        private final int swigValue;

        /**
         * The counter lives in a nested class because an enum constructor may not read the enum's
         * own non-constant static fields. This field is initialized when the class is first used,
         * before the first constructor reads it.
         */
        private static class SwigNext {
            private static int next = 0;
        }
    }
}
