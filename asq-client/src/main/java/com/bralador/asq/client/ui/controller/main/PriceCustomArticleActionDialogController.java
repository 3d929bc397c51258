/*
 * Edits the name and price of one custom additional article in a dialog and saves it through the
 * article service. beforeShow takes the article and a refresh flag from the owning dialog stage
 * and fills the fields. Two text listeners then clean up what the user types and enable the save
 * button only while the fields differ from the article. The shared textSetProgrammatically flag
 * must be raised around every programmatic setText so that the listeners skip those writes. Saving
 * copies the field values into the article, and after a successful update sets the refresh flag so
 * the owner can reload its list.
 */
package com.bralador.asq.client.ui.controller.main;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.service.ApplicationService;
import com.bralador.asq.client.service.CustomAdditionalArticleService;
import com.bralador.asq.client.ui.AbstractController;
import com.bralador.asq.client.ui.dialog.PriceCustomArticlesActionDialog;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.CustomAdditionalArticle;
import com.bralador.asq.utils.ObjectUtils;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class PriceCustomArticleActionDialogController extends AbstractController {

    private static final String EMPTY_VALUE = "";
    private static final String ZERO_VALUE = "0";

    @FXML
    private Label articleNumber;

    @FXML
    private TextField articleName;

    @FXML
    private Label entityType;

    @FXML
    private TextField articlePrice;

    @FXML
    private Button btnSave;

    private ApplicationService applicationService;
    private CustomAdditionalArticle customAdditionalArticle;
    private WeakAdapter weak;
    private CustomAdditionalArticleService customAdditionalArticleService;
    private SimpleBooleanProperty refreshCustomArticleProperty;

    /**
     * Raised while code writes into a field; isNotChanged reads it, so the listeners ignore their
     * own rewrites and the values set in beforeShow.
     */
    private boolean textSetProgrammatically;

    @Override
    public void initialize(final URL url, final ResourceBundle rb) {
        super.initialize(url, rb);

        weak = WeakAdapter.instantiate(weak);

        applicationService = ApplicationContext.getBean(ApplicationService.class);
        customAdditionalArticleService = ApplicationContext.getBean(CustomAdditionalArticleService.class);

        // Starts disabled; the listeners enable it once a field differs from the loaded article.
        btnSave.setDisable(true);

        // the price listener
        weak.addChangeListener(articlePrice.textProperty(), (observable, oldValue, newValue) -> {
            //listener will not do any additional process / override value if the text is changed programmatically
            if (isNotChanged(oldValue, newValue))
                return;

            // Raised before any rewrite below, so the nested listener call caused by setText
            // returns early instead of validating the rewritten text again.
            textSetProgrammatically = true;

            // Accepts 1 to 10 digits, optionally followed by a dot or comma and at most two
            // decimals. Anything else is undone: typing a letter after "12" restores "12", and
            // clearing the field writes "0".
            if (!newValue.matches("([0-9]{1,10}\\.[0-9]{0,2})|([0-9]{1,10}\\,[0-9]{0,2})|([0-9]{1,10})")) {
                articlePrice.setText(newValue.isEmpty() ? ZERO_VALUE : oldValue);
            }
            else if (oldValue.equals(ZERO_VALUE) && !isValidNewValue(newValue)) {
                // Drops the zero when typing extends an initial "0": typing 5 gives "05", which is
                // written back as "5". The inputs "0." and "0," keep the zero so a decimal can
                // follow.
                articlePrice.setText(newValue.replaceFirst("^" + ZERO_VALUE, EMPTY_VALUE));
            }

            textSetProgrammatically = false;
            // Runs after every accepted or rewritten change, so the button reflects the final
            // field text.
            btnSave.setDisable(equalsCustomArticle());
        });

        // the name listener
        weak.addChangeListener(articleName.textProperty(), (observable, oldValue, newValue) -> {
            // Only the trimmed text is compared; typing a trailing space after "ab" trims back to
            // "ab", which equals the old value, so nothing is rewritten and the space stays
            // visible.
            final String newArticleName = newValue.trim();

            //listener will not do any additional process / override value if the text is changed programmatically
            if (isNotChanged(oldValue, newArticleName))
                return;

            textSetProgrammatically = true;
            articleName.setText(newArticleName);
            textSetProgrammatically = false;
            btnSave.setDisable(equalsCustomArticle());
        });
    }

    @Override
    public void beforeShow() {
        // The stage must be a PriceCustomArticlesActionDialog; it supplies both the article to
        // edit and the refresh flag shared with the article list.
        final PriceCustomArticlesActionDialog currentStage = (PriceCustomArticlesActionDialog) getStage();

        customAdditionalArticle = currentStage.getCustomAdditionalArticle();
        refreshCustomArticleProperty = currentStage.refreshCustomArticleProperty();

        // Keeps both listeners from treating the initial values as user edits.
        textSetProgrammatically = true;
        articleNumber.setText(customAdditionalArticle.getArticleNumber());
        articleName.setText(customAdditionalArticle.getArticleName());
        entityType.setText(customAdditionalArticle.getEntityType().getName());
        articlePrice.setText(getCustomArticlePrice());
        textSetProgrammatically = false;
    }

    @FXML
    protected void handleCancelAction(final ActionEvent event) {
        // Closes at once when nothing differs from the article; otherwise it closes only after the
        // user confirms that the changes may be discarded.
        if (equalsCustomArticle() || applicationService.showConfirmDialog(resourceBundle.getString("priceCustomArticlesActionDialogController.confirm.message.cancelChanges"))) {
            getStage().close();
        }
    }

    @FXML
    protected void handleSaveAction(final ActionEvent event) {
        if (applicationService.showConfirmDialog(resourceBundle.getString("priceCustomArticlesActionDialogController.confirm.message.saveChanges"))) {
            // The old values are kept so the article can be put back as it was if the update
            // fails.
            final BigDecimal oldPriceValue = customAdditionalArticle.getArticlePrice();
            final String oldArticleName = customAdditionalArticle.getArticleName();
            final BigDecimal newPriceValue = StringUtils.parseBigDecimal(articlePrice.getText());
            customAdditionalArticle.setArticlePrice(newPriceValue);

            final String newArticleName = articleName.getText();
            customAdditionalArticle.setArticleName(newArticleName);

            try {
                customAdditionalArticleService.update(customAdditionalArticle);
                // Tells the owner, which listens on this flag, that the stored articles changed.
                refreshCustomArticleProperty.set(true);
            }
            catch (final ServiceException exception) {
                log.error(exception.getMessage(), exception);
                customAdditionalArticle.setArticlePrice(oldPriceValue);
                customAdditionalArticle.setArticleName(oldArticleName);
                return;
            }
        }

        // The dialog closes after a declined confirmation and after a successful save; a logged
        // service failure keeps it open with the edits.
        getStage().close();
    }

    private String getCustomArticlePrice() {
        // Formats the stored price with two decimals through StringUtils; gives "0" when no
        // article is set.
        return customAdditionalArticle != null ? StringUtils.convertBigDecimal(customAdditionalArticle.getArticlePrice(), 2) : ZERO_VALUE;
    }

    private boolean isNotChanged(final String oldValue, final String newValue) {
        // True for programmatic writes, null text, and text equal to the previous value; in each
        // case the listener skips its processing.
        return textSetProgrammatically || newValue == null || ObjectUtils.isEqual(oldValue, newValue);
    }

    private boolean equalsCustomArticle() {
        // compareTo ignores scale, so a stored price of 10 equals a field reading "10.00"; the
        // name is compared after trimming, matching what the name listener keeps.
        return customAdditionalArticle.getArticlePrice().compareTo(StringUtils.parseBigDecimal(articlePrice.getText())) == 0
                 && customAdditionalArticle.getArticleName().equals(articleName.getText().trim());
    }

    private boolean isValidNewValue(final String newValue) {
        // The two inputs for which the price listener keeps a leading zero.
        return newValue.equals("0.") || newValue.equals("0,");
    }

}
