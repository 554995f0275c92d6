/*
 * Stand-in for the chat SDK's user profile (the real SDK is not served): a handle to the signed-in
 * user in flooJNI's store, so what BMXUserService saves reads back here.
 */
package im.floo.floolib;

/**
 * Getters look the user record up through the handle on each call, where a SWIG proxy calls native
 * getters; the no-argument constructor passes handle 0, which flooJNI gives only for null, so no
 * user is read until getProfile points the profile at one.
 */
public class BMXUserProfile extends BMXBaseObject {

    public enum AddFriendAuthMode {
        Open,
        NeedApproval,
        AnswerQuestion,
        RejectAll
    }

    public static class AuthQuestion {
        private String mQuestion = "";
        private String mAnswer = "";

        public String getMQuestion() {
            return mQuestion;
        }

        public void setMQuestion(String question) {
            mQuestion = question;
        }

        public String getMAnswer() {
            return mAnswer;
        }

        public void setMAnswer(String answer) {
            mAnswer = answer;
        }
    }

    /** A copy of the push settings at the time messageSetting() was called. */
    public static class MessageSetting {
        private final boolean mPushEnabled;
        private final boolean mPushDetail;
        private final boolean mNotificationSound;
        private final boolean mNotificationVibrate;
        private final String mPushNickname;

        MessageSetting(flooJNI.User user) {
            mPushEnabled = user.pushEnabled;
            mPushDetail = user.pushDetail;
            mNotificationSound = user.notificationSound;
            mNotificationVibrate = user.notificationVibrate;
            mPushNickname = user.pushNickname;
        }

        public boolean getMPushEnabled() {
            return mPushEnabled;
        }

        public boolean getMPushDetail() {
            return mPushDetail;
        }

        public boolean getMNotificationSound() {
            return mNotificationSound;
        }

        public boolean getMNotificationVibrate() {
            return mNotificationVibrate;
        }

        public String getMPushNickname() {
            return mPushNickname;
        }
    }

    protected BMXUserProfile(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    /** An empty profile that BMXUserService.getProfile fills. */
    public BMXUserProfile() {
        this(0, true);
    }

    private flooJNI.User user() {
        return flooJNI.obj(getCPtr(this));
    }

    public long userId() {
        return user().id;
    }

    public String username() {
        return user().name;
    }

    public String publicInfo() {
        return user().publicInfo;
    }

    public String privateInfo() {
        return user().privateInfo;
    }

    public AddFriendAuthMode addFriendAuthMode() {
        return user().authMode;
    }

    public AuthQuestion authQuestion() {
        AuthQuestion question = new AuthQuestion();
        question.setMQuestion(user().question);
        question.setMAnswer(user().answer);
        return question;
    }

    public MessageSetting messageSetting() {
        return new MessageSetting(user());
    }
}
