/*
 * An editable row for one additional article on a quotation: it shows article number, name,
 * quantity, unit price, discount and interest flags, and computes a total quantity and total
 * price. setAsset loads an AdditionalArticleModel into the fields while the settingValues flag
 * mutes the change listeners. Edits flow back to the model through isInputValid and the checkbox
 * listeners. Auto-completion and focus handling look up an article number either among current
 * priced entities of the subclass's entity type or among custom additional articles, then fill the
 * fields and lock or unlock them. The remove button detaches the model from the owning quotation
 * and the row from its parent pane.
 */
package com.bralador.asq.client.ui.controller.articles;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.model.AdditionalArticleModel;
import com.bralador.asq.client.model.QuotationModel;
import com.bralador.asq.client.model.milking.MilkingQuotation;
import com.bralador.asq.client.model.milking.vms.VmsCalculator;
import com.bralador.asq.client.service.CustomAdditionalArticleService;
import com.bralador.asq.client.service.EntityTypeService;
import com.bralador.asq.client.service.PriceService;
import com.bralador.asq.client.ui.WeakContainer;
import com.bralador.asq.client.ui.component.AbstractComponent;
import com.bralador.asq.client.util.ExtendedStringUtils;
import com.bralador.asq.client.util.Utils;
import com.bralador.asq.client.util.WeakAdapter;
import com.bralador.asq.client.web.service.ServiceException;
import com.bralador.asq.database.entities.AdditionalArticle;
import com.bralador.asq.database.entities.CustomAdditionalArticle;
import com.bralador.asq.database.entities.EntityType;
import com.bralador.asq.database.entities.Price;
import com.bralador.asq.database.models.PricedEntityModel;
import com.bralador.asq.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

import org.controlsfx.control.textfield.AutoCompletionBinding;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAdditionalArticlesEditRow extends AbstractComponent implements Initializable, AdditionalArticleEditRow, WeakContainer {

  public static final int FIRST_INDEX = 0;

  /**
   * Cap on the character count of the quantity and price fields, enforced by the key filters in
   * initialize; ten digits still fit in a long.
   */
  protected static final int MAX_INPUT_LENGTH = 10;

  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractAdditionalArticlesEditRow.class);

  /**
   * Matched against parentPane.toString() in handleBtnRemoveClick to pick which quotation list the
   * removed article leaves.
   */
  private static final String ADDITIONAL_ADVISORY_TECHNICAL_SERVICES_EDIT_PANE
      = "AdditionalAdvisoryServicesEditPane";

  private static final String ADDITIONAL_ADVISORY_CONTRACT_SERVICES_EDIT_PANE
      = "AdditionalAdvisoryContractServicesEditPane";

  protected final transient EntityTypeService entityTypeService;

  protected final Node parentPane;

  /**
   * Holds resource keys, not display text; refilled from scratch on every isInputValid call.
   */
  protected final transient List<String> errorMessages = new ArrayList<>();

  private final transient CustomAdditionalArticleService customAdditionalArticleService;

  protected transient WeakAdapter weak;

  /**
   * The model this row edits; must be set through setAsset before any listener or validation runs,
   * since they dereference it without a null check.
   */
  protected AdditionalArticleModel asset;

  /**
   * True only while setAsset fills the fields, so that the text and selection changes made there
   * do not trigger totals, model writes or article-number resets.
   */
  protected transient boolean settingValues;

  @FXML
  protected GridPane gridPane;

  @FXML
  protected Button btnRemove;

  @FXML
  protected TextField articleNumber;

  @FXML
  protected TextField articleName;

  @FXML
  protected TextField articleQuantity;

  @FXML
  protected TextField articlePrice;

  @FXML
  protected Text txtPriceCurrency;

  @FXML
  protected CheckBox applyDiscount;

  @FXML
  protected CheckBox applyInterest;

  @FXML
  protected Text txtTotalQuantity;

  @FXML
  protected Text txtTotalPrice;

  /**
   * Price loaded by fillDetails, kept to detect a changed price in isInputValid; null for rows
   * without a stored entity.
   */
  private transient BigDecimal originArticlePrice;

  public AbstractAdditionalArticlesEditRow(Node parentPane) {

    this.parentPane = parentPane;

    entityTypeService = ApplicationContext.getBean(EntityTypeService.class);

    customAdditionalArticleService = ApplicationContext.getBean(CustomAdditionalArticleService.class);

    // Every input is disabled while the inherited readOnly property is true; fillDetails and the
    // article-selection paths later rebind these properties, each time keeping readOnly in the
    // condition.
    articleName.disableProperty().bind(readOnly);
    articleNumber.disableProperty().bind(readOnly);
    articleQuantity.disableProperty().bind(readOnly);
    articlePrice.disableProperty().bind(readOnly);
    applyDiscount.disableProperty().bind(readOnly);
    applyInterest.disableProperty().bind(readOnly);

    btnRemove.visibleProperty().bind(readOnly.not());
  }

  @Override
  public void initialize(URL url, ResourceBundle rb) {

    super.initialize(url, rb);

    // Blank totals until the first updateTotals call fills them.
    txtPriceCurrency.setText(Utils.getActiveCurrencyName());

    // Fill with empty values
    txtTotalQuantity.setText("");
    txtTotalPrice.setText("");

    // Listeners go through the WeakAdapter so disposeReferences can drop them all in one call.
    weak = new WeakAdapter();
    weak.addChangeListener(articleQuantity.textProperty(), (observable, oldValue, newValue) -> {
      if (settingValues) {
        return;
      }
      // Reacts only to a real change of value; a null-to-null or equal-text event does nothing.
      if ((oldValue == null && newValue != null) || (oldValue != null && !oldValue.equals(newValue))) {
        updateTotals();
      }
    });
    weak.addChangeListener(articlePrice.textProperty(), (observable, oldValue, newValue) -> {
      if (settingValues) {
        return;
      }
      if ((oldValue == null && newValue != null) || (oldValue != null && !oldValue.equals(newValue))) {
        updateTotals();
      }
    });
    weak.addChangeListener(applyDiscount.selectedProperty(), (observable, oldValue, newValue) -> {
      if (settingValues) {
        return;
      }
      if ((oldValue == null && newValue != null) || (oldValue != null && !oldValue.equals(newValue))) {
        // Checkbox changes are written to the model at once, while text fields reach the model
        // only through isInputValid.
        asset.setApplyDiscount(newValue);
      }
    });
    weak.addChangeListener(applyInterest.selectedProperty(), (observable, oldValue, newValue) -> {
      if (settingValues) {
        return;
      }
      if ((oldValue == null && newValue != null) || (oldValue != null && !oldValue.equals(newValue))) {
        asset.setApplyInterest(newValue);
      }
    });

    // Filter that enables integer(long) and limits the number of characters allowed.
    articleQuantity.addEventFilter(KeyEvent.KEY_TYPED, event -> {
      // Once the field already holds ten characters, every further typed character is consumed,
      // whatever it is.
      if (articleQuantity.getText().length() >= MAX_INPUT_LENGTH) {
        event.consume();
      }
      // Only single digits pass, so the quantity text can never hold a sign or decimal point by
      // typing.
      if (!event.getCharacter().matches("[0-9]")) {
        event.consume();
      }
    });

    // Filter that enables number and limits the number of characters allowed.
    articlePrice.addEventFilter(KeyEvent.KEY_TYPED, event -> {
      if (articlePrice.getText().length() >= MAX_INPUT_LENGTH) {
        event.consume();
      }
      // Both dot and comma are accepted here; StringUtils.parseBigDecimal decides how they are
      // read.
      if (!event.getCharacter().matches("[0-9.,]")) {
        event.consume();
      }
    });
  }

  @Override
  public void disposeReferences() {

    weak.dispose();
    articleQuantity = null;
    articlePrice = null;
  }

  @Override
  public final AdditionalArticleModel getAsset() {

    return asset;
  }

  @Override
  public final void setAsset(AdditionalArticleModel asset) {

    // The flag is set before and cleared after fillDetails so the field updates there are not
    // echoed back into the model or totals.
    this.asset = asset;
    settingValues = true;
    fillDetails();
    settingValues = false;
  }

  @Override
  public List<String> getErrorMessages() {

    return errorMessages;
  }

  public void setRowStyle(String style) {

    gridPane.setStyle(style);
  }

  @Override
  public boolean isInputValid() {

    boolean result = true;

    // Each check below runs even after a failure, so all errors are collected together and every
    // valid field is still copied to the model.
    errorMessages.clear();

    if (StringUtils.isEmpty(articleNumber.getText())) {
      errorMessages.add("AdditionalArticlesEditPane.error.articleNumber");
      result = false;
    } else {
      asset.setArticleNumber(articleNumber.getText());
    }
    if (StringUtils.isEmpty(articleName.getText())) {
      errorMessages.add("AdditionalArticlesEditPane.error.articleName");
      result = false;
    } else {
      asset.setArticleName(articleName.getText());
    }

    try {
      // Zero or negative quantities are rejected; text that is not a whole number (including an
      // empty string) throws and lands in the catch below.
      if (articleQuantity.getText() == null || Long.parseLong(articleQuantity.getText()) <= 0) {
        errorMessages.add("AdditionalArticlesEditPane.error.articleQuantity");
        result = false;
      } else {
        asset.setArticleQuantity(Long.valueOf(articleQuantity.getText()));
      }
    } catch (NumberFormatException exc) {
      // A non-numeric quantity is replaced by "0" in the field as well as reported.
      articleQuantity.setText("0");
      errorMessages.add("AdditionalArticlesEditPane.error.articleQuantity");
      result = false;
    }

    try {
      BigDecimal price = StringUtils.parseBigDecimal(articlePrice.getText());
      if (articlePrice.getText() == null || price == null || price.compareTo(BigDecimal.ZERO) <= 0) {
        errorMessages.add("AdditionalArticlesEditPane.error.articlePrice");
        result = false;
      } else {
        // Stored at two decimals, half up: 12.345 becomes 12.35, 12.344 becomes 12.34.
        asset.setArticlePrice(price.setScale(2, RoundingMode.HALF_UP));
      }

      // compareTo ignores scale, so 12.5 against a stored 12.50 is not a change; only a different
      // amount stamps the model as updated, and this also happens when the new price was rejected
      // above as zero or less.
      if (originArticlePrice != null && price != null && originArticlePrice.compareTo(price) != 0) {
        asset.setUpdated(LocalDateTime.now());
      }
    } catch (NumberFormatException exc) {
      articlePrice.setText("0");
      errorMessages.add("AdditionalArticlesEditPane.error.articlePrice");
      result = false;
    }

    return result;
  }

  @Override
  public boolean isPersisted() {

    // True only when a stored entity exists and every compared field still matches what the row
    // shows.
    boolean result = true;

    AdditionalArticle entity = asset.getEntity();

    if (entity == null) {
      result = false;
    } else {

      try {
        // An unparseable or empty price counts as zero for the comparison rather than failing.
        BigDecimal price = StringUtils.parseBigDecimal(articlePrice.getText());
        if (price == null) {
          price = BigDecimal.ZERO;
        }

        // Check if any of the relevant fields has been changed.
        if (!entity.getArticleNumber().equals(articleNumber.getText())
            || !entity.getArticleName().equals(articleName.getText())
            || !entity.getArticleQuantity().equals(Long.valueOf(articleQuantity.getText()))
            || !Objects.equals(entity.getOriginalEntityId(), asset.getOriginalEntityId())
            || entity.isApplyDiscount() != applyDiscount.isSelected()
            || entity.isApplyInterest() != applyInterest.isSelected()
            || entity.getArticlePrice().compareTo(price) != 0) {

          result = false;
        }
      } catch (NumberFormatException e) {
        // A quantity that is not a whole number makes Long.valueOf throw, which counts as a
        // change.
        result = false;
      }
    }

    return result;
  }

  protected void fillDetails() {
    // Only rows backed by a stored entity get their fields filled; new rows keep empty inputs with
    // discount and interest locked.
    if (asset.getEntity() != null) {
      articleNumber.setText(asset.getArticleNumber());
      articleName.setText(asset.getArticleName());
      articleQuantity.setText(asset.getArticleQuantity().toString());
      originArticlePrice = asset.getArticlePrice();
      articlePrice.setText(ExtendedStringUtils.convertCurrencyToEditField(originArticlePrice));
      applyDiscount.setSelected(asset.isApplyDiscount());
      applyInterest.setSelected(asset.isApplyInterest());

      // True when the article is not linked to a priced entity, meaning a custom one.
      BooleanProperty noDiscountProperty = new SimpleBooleanProperty(asset.getOriginalEntityId() == null);

      // Name stays locked for stored rows; price is editable only for custom articles, while
      // discount and interest are editable only for priced-entity articles, mirroring
      // fillFieldsFromCustomAdditionalArticle and fillFieldsFromPriceEntity.
      articleName.disableProperty().bind(readOnly.or(new SimpleBooleanProperty(true)));
      articlePrice.disableProperty().bind(readOnly.or(noDiscountProperty.not()));
      applyDiscount.disableProperty().bind(readOnly.or(noDiscountProperty));
      applyInterest.disableProperty().bind(readOnly.or(noDiscountProperty));
    } else {
      // Bound to a constant, so these stay disabled regardless of readOnly until an article is
      // selected and rebinds them.
      applyDiscount.disableProperty().bind(new SimpleBooleanProperty(true));
      applyInterest.disableProperty().bind(new SimpleBooleanProperty(true));
    }

  }

  protected abstract String getEntityTypeName();

  /**
   * Reads the text fields directly, not the model, so totals follow typing before validation.
   * Example: quantity "3", price "12.345", and a subclass returning 3 for getTotalQuantity give 3
   * and 37.05; an invalid quantity gives a total price of 0.00.
   */
  protected void updateTotals() {
    txtTotalQuantity.setText("");
    txtTotalPrice.setText("");
    Long currentQuantity = 0L;
    BigDecimal currentPrice = BigDecimal.ZERO;

    try {
      // Non-positive or unparseable quantities fall back to zero instead of raising an error.
      if (articleQuantity.getText() != null && Long.parseLong(articleQuantity.getText()) > 0) {
        currentQuantity = Long.valueOf(articleQuantity.getText());
      }
    } catch (NumberFormatException exc) {
      LOGGER.debug("updateTotals() Cannot parse articleQuantity value: {}", articleQuantity.getText());
    }

    try {
      BigDecimal price = StringUtils.parseBigDecimal(articlePrice.getText());
      if (articlePrice.getText() != null && price != null && price.compareTo(BigDecimal.ZERO) > 0) {
        currentPrice = price.setScale(2, RoundingMode.HALF_UP);
      }

    } catch (NumberFormatException exc) {
      LOGGER.debug("updateTotals() Cannot parse articlePrice value: {}", articlePrice.getText());
    }

    // The subclass turns the row quantity into the total quantity shown, and the price is
    // multiplied by that total, not by the raw row quantity.
    Long totalQuantity = getTotalQuantity(currentQuantity);
    txtTotalQuantity.setText(totalQuantity.toString());

    // DECIMAL64 bounds the precision of the product before it is rounded to two decimals.
    BigDecimal totalPrice = currentPrice.multiply(BigDecimal.valueOf(totalQuantity), MathContext.DECIMAL64)
        .setScale(2, RoundingMode.HALF_UP);
    txtTotalPrice.setText(ExtendedStringUtils.formatActiveCurrencySum(totalPrice));
  }

  /**
   * Subclasses derive the displayed total quantity from the row's own quantity.
   */
  abstract protected Long getTotalQuantity(Long currentQuantity);

  /**
   * Must run after initialize, because it registers with the WeakAdapter created there, and after
   * the resource bundle is available.
   */
  protected void initAutoComplete() {

    // if the Article number changes then we will reset the article name and price
    weak.addChangeListener(articleNumber.textProperty(),
        (observable, oldValue, newValue) -> {
          if (settingValues) {
            return;
          }
          if ((oldValue == null && newValue != null) || (oldValue != null && !oldValue.equals(newValue))) {

            // all values are empty
            asset.setOriginalEntityId(null);
            articleName.setText("");
            articlePrice.setText("");
            applyDiscount.setSelected(false);
            applyInterest.setSelected(false);

            // name and price are editable, discount and interest are not
            articleName.disableProperty().bind(readOnly.or(new SimpleBooleanProperty(false)));
            articlePrice.disableProperty().bind(readOnly.or(new SimpleBooleanProperty(false)));
            applyDiscount.disableProperty().bind(readOnly.or(new SimpleBooleanProperty(true)));
            applyInterest.disableProperty().bind(readOnly.or(new SimpleBooleanProperty(true)));

            updateTotals();
          }
        });

    PriceService priceService = new PriceService();
    Date nowDate = new Date();
    List<String> articleNumbers = new ArrayList<>();
    try {
      // Suggestions are the article numbers of current priced entities whose type matches
      // getEntityTypeName, plus custom article numbers carrying the suffix.
      EntityType entityType = entityTypeService.getEntityTypeByType(getEntityTypeName());
      for (PricedEntityModel pricedEntity : priceService.getAllPricedEntityPrices(nowDate, false)) {
        if (entityType.getId().equals(pricedEntity.getPricedEntityTypeId())) {
          articleNumbers.add(pricedEntity.getPricedEntityArticleNumber());
        }
      }

      articleNumbers.addAll(getCustomAdditionalArticleNumbers(entityType));

    } catch (ServiceException ex) {
      LOGGER.error(ex.getMessage(), ex);
    }
    AutoCompletionBinding<String> binding = TextFields.bindAutoCompletion(articleNumber, articleNumbers);

    // Picking a suggestion fills the rest of the row from the matching source.
    binding.setOnAutoCompleted(event -> {
      selectArticle(event.getCompletion());
    });
  }

  protected void selectArticle(String articleNumber) {
    // The suffix from the resource bundle tells custom suggestions apart from priced-entity
    // numbers.
    String suffixValue = resourceBundle.getString("additionalArticle.custom.suffix.value");
    String customArticleNumber = StringUtils.getAdditionalArticle(articleNumber, suffixValue);

    // A non-empty result means the chosen number is a custom article; otherwise it is looked up
    // among priced entities.
    if (!customArticleNumber.isEmpty()) {
      fillFieldsFromCustomAdditionalArticle(customArticleNumber);
    } else {
      PricedEntityModel articleEntity = getArticleEntity(articleNumber);
      fillFieldsFromPriceEntity(articleEntity);
    }
  }

  /**
   * Lets a typed article number be resolved when the user moves into the name field.
   */
  protected void initChangeListenerForCheckArticleNumber() {
    weak.addChangeListener(articleName.focusedProperty(),
        (observable, oldValue, newValue) -> changeArticleNumber(newValue));
  }
  private void fillFieldsFromCustomAdditionalArticle(String customArticleNumber) {
    CustomAdditionalArticle customAdditionalArticle =
        getCustomAdditionalArticle(customArticleNumber);
    if (customAdditionalArticle != null) {
      // Setting the number first fires the number listener, which clears the row and unlinks any
      // priced entity; the name and price set next are therefore not wiped by that reset.
      articleNumber.setText(customAdditionalArticle.getArticleNumber());
      articleName.setText(customAdditionalArticle.getArticleName());
      articlePrice.setText(ExtendedStringUtils.convertCurrencyToEditField(customAdditionalArticle.getArticlePrice()));

      applyDiscount.setSelected(false);
      applyInterest.setSelected(false);

      // A custom article keeps its name but allows the price to be changed; discount and interest
      // stay locked.
      articleName.disableProperty().bind(readOnly.or(new SimpleBooleanProperty(true)));
      articlePrice.disableProperty()
          .bind(readOnly.or(new SimpleBooleanProperty(false)));
      applyDiscount.disableProperty().bind(readOnly.or(new SimpleBooleanProperty(true)));
      applyInterest.disableProperty().bind(readOnly.or(new SimpleBooleanProperty(true)));

      updateTotals();
    }
  }

  private void fillFieldsFromPriceEntity(PricedEntityModel articleEntity) {
    if (articleEntity != null) {
      BigDecimal price = getPrice(articleEntity);

      // Links the model to the priced entity; this id is what fillDetails and isPersisted later
      // use to tell priced articles from custom ones.
      asset.setOriginalEntityId(articleEntity.getPricedEntityId());
      articleName.setText(articleEntity.getTranslation());
      articlePrice.setText(ExtendedStringUtils.convertCurrencyToEditField(price));

      applyDiscount.setSelected(false);
      applyInterest.setSelected(false);

      // Priced-entity articles take their name and price from the catalogue, so both are locked,
      // while discount and interest become editable.
      articleName.disableProperty().bind(readOnly.or(new SimpleBooleanProperty(true)));
      articlePrice.disableProperty().bind(readOnly.or(new SimpleBooleanProperty(true)));
      applyDiscount.disableProperty().bind(readOnly.or(new SimpleBooleanProperty(false)));
      applyInterest.disableProperty().bind(readOnly.or(new SimpleBooleanProperty(false)));

      updateTotals();
    }
  }

  private Set<String> getCustomAdditionalArticleNumbers(EntityType entityType) {
    List<CustomAdditionalArticle> customAdditionalArticles =
        customAdditionalArticleService.getAllActiveRecordByEntityTypeId(entityType.getId());

    String suffixValue = resourceBundle.getString("additionalArticle.custom.suffix.value");
    // Collected into a set, so duplicate suffixed numbers appear once among the suggestions.
    return customAdditionalArticles.stream()
        .map(
            customAdditionalArticle ->
                StringUtils.getAdditionalArticleWithSuffix(customAdditionalArticle.getArticleNumber(),
                    suffixValue))
        .collect(Collectors.toSet());
  }

  /**
   * Dealer price wins over country price; with neither present, zero is used. Example: dealer
   * value null and country 80.00 give 80.00.
   */
  private BigDecimal getPrice(PricedEntityModel articleEntity) {
    Price dealerPrice = articleEntity.getDealerPrice();
    boolean isDealerPrice = dealerPrice != null && dealerPrice.getPriceValue() != null;
    Price countryPrice = articleEntity.getCountryPrice();
    boolean isCountryPrice = countryPrice != null
        && countryPrice.getPriceValue() != null;

    return isDealerPrice
        ? dealerPrice.getPriceValue()
        : isCountryPrice ? countryPrice.getPriceValue() : BigDecimal.ZERO;
  }

  /**
   * Returns the first current priced entity of this row's entity type with exactly this article
   * number, or null when there is none or the service fails; all current prices are fetched on
   * each call.
   */
  private PricedEntityModel getArticleEntity(String articleNumber) {
    PriceService priceService = new PriceService();
    Date nowDate = new Date();
    PricedEntityModel articleEntity = null;
    try {
      EntityType entityType = entityTypeService.getEntityTypeByType(getEntityTypeName());
      for (PricedEntityModel pricedEntity : priceService.getAllPricedEntityPrices(nowDate, false)) {
        if (entityType.getId().equals(pricedEntity.getPricedEntityTypeId())
            && articleNumber.equals(pricedEntity.getPricedEntityArticleNumber())) {
          articleEntity = pricedEntity;
          break;
        }
      }
    } catch (ServiceException ex) {
      LOGGER.error(ex.getMessage(), ex);
    }

    return articleEntity;
  }

  /**
   * Returns null both when no active custom article matches and when the service fails.
   */
  private CustomAdditionalArticle getCustomAdditionalArticle(String articleNumber) {

    try {
      EntityType entityType = entityTypeService.getEntityTypeByType(getEntityTypeName());

      return customAdditionalArticleService
          .getActiveByArticleNumberAndEntityType(articleNumber, entityType.getId());

    } catch (ServiceException exception) {
      LOGGER.error(exception.getMessage(), exception);
    }
    return null;
  }

  private void changeArticleNumber(Boolean newValue) {
    if (settingValues) {
      return;
    }
    String currentArticleNumber = articleNumber.getText();
    // Acts only when focus is gained; losing focus does nothing.
    if (newValue && currentArticleNumber != null) {

      PricedEntityModel articleEntity = getArticleEntity(currentArticleNumber);

      // Priced entities take precedence; the custom lookup runs only when no priced entity
      // matches, and it leaves the row unchanged if that also finds nothing.
      if (articleEntity != null) {
        fillFieldsFromPriceEntity(articleEntity);
      } else {
        fillFieldsFromCustomAdditionalArticle(currentArticleNumber);
      }
    }
  }

  @FXML
  protected void handleBtnRemoveClick() {

    // Disabled at once so a second click cannot remove the same article again.
    btnRemove.setDisable(true);
    asset.setDeleted(true);

    if (parentPane.toString().contains(ADDITIONAL_ADVISORY_TECHNICAL_SERVICES_EDIT_PANE)) {
      // These parent panes belong to milking quotations, so the quotation is cast to
      // MilkingQuotation and the article is removed from the matching advisory list.
      MilkingQuotation milking = (MilkingQuotation) asset.getQuotation();
      milking.removeAdditionalAdvisoryService(asset);

    } else if (parentPane.toString().contains(ADDITIONAL_ADVISORY_CONTRACT_SERVICES_EDIT_PANE)) {
      MilkingQuotation milking = (MilkingQuotation) asset.getQuotation();
      milking.removeAdditionalPartAdvisoryContractService(asset);

    } else {
      QuotationModel quotation = asset.getQuotation();
      quotation.removeAdditionalArticle(asset);
    }

    QuotationModel quotation = asset.getQuotation();

    boolean isMilking = quotation instanceof MilkingQuotation;
    // For voluntary milking quotations the calculator is a VmsCalculator and its visit tasks are
    // reset after any article removal.
    if (isMilking && quotation.isVoluntary()) {
      ((VmsCalculator) quotation.getCalculator()).resetVisitTasks(true);
    }

    ((AbstractAdditionalArticlesEditPane) parentPane).removeEditingRow(this);
  }

}
