package qsbk.app.adapter;

/**
 * The rows of the profile editor.
 */
public class EditUserInfoAdapter {

    /**
     * One profile field: its label, its value (or the value shown when it is unset) and whether the
     * user may change it.
     */
    public static class UserInfoItem {
        private final String mDescription;
        private final String mDefaultDisplayValue;
        private final boolean mUserEditable;
        private String mDisplayValue;

        public UserInfoItem(String description, String displayValue, String defaultDisplayValue, boolean userEditable) {
            mDescription = description;
            mDisplayValue = displayValue;
            mDefaultDisplayValue = defaultDisplayValue;
            mUserEditable = userEditable;
        }

        public String getDisplayDesription() {
            return mDescription;
        }

        public String getDisplayValue() {
            return mDisplayValue;
        }

        public void setDisplayValue(String displayValue) {
            mDisplayValue = displayValue;
        }

        public String getDefaultDisplayValue() {
            return mDefaultDisplayValue;
        }

        public boolean isUserEditable() {
            return mUserEditable;
        }
    }
}
