/*
 * Formats and parses dates, numbers, currencies and coordinates as display text, and builds
 * reset-interval confirmation messages. Date patterns are read from the UserSession singleton on
 * every call, so a changed user preference applies to the next call; convertDefaultLocalDate
 * instead uses the preference's default pattern. Most formatters turn null input into null, and
 * formatActiveCurrencySum turns it into an empty string.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.client.ApplicationPreferenceEnum;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.internationalization.AsqLocale;
import com.bralador.asq.client.model.AssetModel;
import com.bralador.asq.client.model.SfcModel;
import com.bralador.asq.database.entities.Consumable;
import com.bralador.asq.database.entities.MeasurementUnit;
import com.bralador.asq.database.entities.Part;
import com.bralador.asq.database.entities.ServiceTask;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ExtendedStringUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExtendedStringUtils.class);
    /**
     * The bundle message on the first line, then two values separated by a space on the second;
     * both getConfirmDialogMessage overloads use it.
     */
    private static final String MESSAGE_FORMAT = "%s \n%s %s";

    private ExtendedStringUtils() {
        // Throws even when invoked through reflection, so no instance is ever created.
        throw new IllegalAccessError("Utility class");
    }

    public static String convertDate(Date date) {

        String dateFormat = UserSession.getInstance().getDateFormat();

        return StringUtils.convertDate(date, dateFormat);
    }

    public static String convertLocalDate(LocalDate date) {

        String dateFormat = UserSession.getInstance().getDateFormat();

        return StringUtils.convertLocalDate(date, dateFormat);
    }

    public static String convertDefaultLocalDate(LocalDate date) {

        // Ignores the session, so the result is the same for every user.
        String dateFormat = ApplicationPreferenceEnum.DATE_FORMAT.getDefaultValue();

        return StringUtils.convertLocalDate(date, dateFormat);
    }

    public static String convertMeasurement(BigDecimal value, MeasurementUnit measurementUnit) {
        // Returns null unless there is a value and Utils.isTranslationEmpty reports the unit as
        // non-empty. %.0f rounds a BigDecimal half-up to a whole number, so 12.5 with a unit named
        // X gives "13 X", formatted in AsqLocale.DEFAULT_LOCALE rather than the JVM default.
        if (value != null && !Utils.isTranslationEmpty(measurementUnit)) {
            return String.format(AsqLocale.DEFAULT_LOCALE, "%.0f", value).concat(" ")
                    .concat(measurementUnit.getName());
        }
        return null;
    }

    public static String convertCurrencyToEditField(BigDecimal value) {
        if(value !=null) {
            NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
            // The JVM default locale supplies the separator, and the pattern is applied only when
            // the formatter is a DecimalFormat; "#0.00" forces two decimals and no grouping, so
            // 1234.5 becomes 1234.50, with a comma instead of the dot in locales that use one.
            if (formatter instanceof DecimalFormat) {
                ((DecimalFormat)formatter).applyPattern("#0.00");
            }
            return formatter.format(value);
        }
        return null;
    }

    public static String formatActiveCurrencySum(BigDecimal sum) {
        String convertedValue = StringUtils.convertCurrency(sum);
        // A null result from StringUtils.convertCurrency becomes an empty string; otherwise a
        // space and the active currency name are appended.
        return convertedValue == null ? "" : convertedValue + " " + Utils.getActiveCurrencyName();
    }

    public static String convertCoordinates(BigDecimal value) {
        if (value != null) {
            // Always six fractional digits, so 12.3 becomes 12.300000, using the fixed locale so
            // the output does not vary with Locale.getDefault().
            return String.format(AsqLocale.DEFAULT_LOCALE, "%.6f", value);
        }
        return null;
    }

    public static Date parseDate(String date) {
        // Null or empty text returns null without reading the session.
        if (date == null || date.isEmpty()) {
            return null;
        }
        try {
            String dateFormat = UserSession.getInstance().getDateFormat();

            // A new SimpleDateFormat is created on each call, so no instance is shared between
            // threads, which that class does not support. parse reads from the start of the text
            // and may stop before its end, and the default lenient mode rolls out-of-range fields
            // over instead of rejecting them.
            return new SimpleDateFormat(dateFormat).parse(date);

        } catch(ParseException ex) {
            // Unparseable text is logged as a warning and yields null rather than an exception.
            LOGGER.warn("Parsing error " + ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Unlike parseDate, null and empty input are left to StringUtils.parseLocalDate.
     */
    public static LocalDate parseLocalDate(String date) {

        String dateFormat = UserSession.getInstance().getDateFormat();

        return StringUtils.parseLocalDate(date, dateFormat);
    }

    public static String convertDateTime(Date date) {

        if (date != null) {
            String dateFormat = UserSession.getInstance().getDateTimeFormat();

            // Uses the session's date-time pattern, whereas formatDate and formatTime use the
            // date-only and time-only patterns.
            return new SimpleDateFormat(dateFormat).format(date);
        }
        return null;
    }

    public static String formatDate(Timestamp date) {

        if (date != null) {
            String dateFormat = UserSession.getInstance().getDateFormat();

            return new SimpleDateFormat(dateFormat).format(date);
        }
        return null;
    }

    public static String formatTime(Timestamp date) {

        if (date != null) {
            String dateFormat = UserSession.getInstance().getTimeFormat();

            return new SimpleDateFormat(dateFormat).format(date);
        }
        return null;
    }

    public static String getConfirmDialogMessage(final ResourceBundle resourceBundle, final SfcModel sfcModel) {
        ServiceTask serviceTask = sfcModel.getServiceTask();
        Part part = sfcModel.getPart();

        // With a part, the second line names the part by article number and name; otherwise it
        // uses the task name. The service type always comes from the task, so serviceTask must be
        // non-null in both cases.
        String serviceTaskName = sfcModel.hasPart() ? part.getPartArticleNumber() + " " + part.getName() : serviceTask.getName();
        return String.format(
                MESSAGE_FORMAT,
                resourceBundle.getString("resetInterval.dialog.message"),
                serviceTask.getServiceType().getName(),
                serviceTaskName
        );
    }

    public static String getConfirmDialogMessage(final ResourceBundle resourceBundle, final AssetModel assetModel) {
        Consumable consumable = assetModel.getConsumable();
        if (consumable == null) {
            // Without a consumable only the bundle message is returned; getString throws
            // MissingResourceException if the key is absent.
            return resourceBundle.getString("resetInterval.dialog.message");
        }

        return String.format(
                MESSAGE_FORMAT,
                resourceBundle.getString("resetInterval.dialog.message"),
                consumable.getConsumableArticleNumber(),
                consumable.getName()
        );
    }

}
