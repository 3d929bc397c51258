/*
 * Builds the list of locales the client can offer by reading every Language row through a
 * JdbcLanguageDao and wrapping each one in an AsqLocale, keeping the order the DAO returns.
 */
package com.bralador.asq.client.service;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.database.dao.jdbc.JdbcLanguageDao;
import com.bralador.asq.database.entities.Language;

import java.util.ArrayList;
import java.util.List;

public class InternationalizationService {

    private final JdbcLanguageDao languageDao;

    public InternationalizationService() {
        this.languageDao = ApplicationContext.getBean(JdbcLanguageDao.class);
    }

    public List<AsqLocale> listAvailableLanguages() {
        List<AsqLocale> localeList = new ArrayList<>();
        // Nothing is caught here, and an empty language table yields an empty list.
        List<Language> languageList = languageDao.getAllRecords();
        for (Language language : languageList) {
            localeList.add(new AsqLocale(language));
        }
        return localeList;
    }
}
