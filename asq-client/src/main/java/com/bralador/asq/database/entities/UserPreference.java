/*
 * Links a user to a preferred language and a notification setting, keeping each linked object
 * together with its id.
 */
package com.bralador.asq.database.entities;

import lombok.Getter;
import lombok.Setter;

@Getter
public final class UserPreference {
    @Setter
    private Long id;

    @Setter
    private Long userPreferencesUserId;

    @Setter
    private User user;

    @Setter
    private Long userPreferencesLanguageId;

    private Language language;
    
    @Setter
    private Long showNotification;

    public UserPreference() {
    }

    public UserPreference(User user, Language language, Long showNotification) {
        this.user = user;
        // Dereferences user, so a null user throws NullPointerException; the language goes through
        // setLanguage so its id is copied as well.
        this.userPreferencesUserId = user.getId();
        this.showNotification = showNotification;
        this.setLanguage(language);
    }
    
    public void setLanguage(Language language) {
        this.language = language;
        // A null language clears the object but keeps the earlier language id.
        if (language != null) {
            setUserPreferencesLanguageId(language.getId());
        }
    }
}
