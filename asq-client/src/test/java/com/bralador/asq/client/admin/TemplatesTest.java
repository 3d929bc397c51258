package com.bralador.asq.client.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralador.asq.client.ApplicationContext;
import com.bralador.asq.client.UserSession;
import com.bralador.asq.client.service.quotation.TemplateService;
import com.bralador.asq.client.ui.ExecutionResult;
import com.bralador.asq.client.web.service.LocalDataSyncService;
import com.bralador.asq.client.web.service.RemoteLocalDataSyncService;
import com.bralador.asq.database.concurrency.RemoveTemplateTask;
import com.bralador.asq.database.concurrency.SaveTemplateTask;
import com.bralador.asq.database.entities.Template;
import com.bralador.asq.rest.model.template.TemplateAnimalTypeRestModel;
import com.bralador.asq.rest.model.template.TemplateRestModel;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Editing and removing templates: a country template the server hands out is edited and then
 * removed as EditTemplateController does it (SaveTemplateTask / RemoveTemplateTask, then the
 * country templates go back to the server).
 */
class TemplatesTest {

    @BeforeAll
    static void signIn() throws Exception {
        SignedInClient.start();
    }

    @Test
    void countryTemplateIsEditedThenRemovedHereAndOnTheServer() throws Exception {
        TemplateService templates = ApplicationContext.getBean(TemplateService.class);
        LocalDataSyncService localSync = ApplicationContext.getBean(LocalDataSyncService.class);
        RemoteLocalDataSyncService remote = ApplicationContext.getBean(RemoteLocalDataSyncService.class);
        Integer countryId = UserSession.getInstance().getActiveUser().getCountryId().intValue();

        // A country template the server holds (exported by another PC of the country) arrives with
        // the check for updates.
        Template template = imported(countryTemplate(501, "Parlour 2x8", "Herringbone, 16 units"));
        assertEquals("Parlour 2x8", template.getTemplateName());

        // Edit: the new name clashes with no other template of the system, so it is saved.
        template.setTemplateName("Parlour 2x8 HB");
        template.setTemplateComments("checked by Anna");
        assertNull(templates.getTemplateByNameAndSystemId(template.getTemplateName(), template.getSystemId(), template.getId()));
        SaveTemplateTask save = new SaveTemplateTask("saving template from quotation");
        save.setTemplateCriteria(template);
        SignedInClient.run(save);
        assertTrue(localSync.processCountryTemplateData().isSuccessful());

        assertEquals("Parlour 2x8 HB", templates.getTemplate(template.getId()).getTemplateName());
        List<TemplateRestModel> onServer = remote.importLocalCountryTemplateData(countryId).getTemplates();
        assertEquals(1, onServer.size());
        assertEquals("Parlour 2x8 HB", onServer.getFirst().getTemplateName());
        assertEquals("checked by Anna", onServer.getFirst().getTemplateComments());
        assertEquals(Integer.valueOf(501), onServer.getFirst().getObjectId());

        // Remove
        RemoveTemplateTask remove = new RemoveTemplateTask("removing template");
        remove.setTemplateCriteria(template);
        SignedInClient.run(remove);
        assertTrue(localSync.processCountryTemplateData().isSuccessful());

        assertNull(templates.getTemplate(template.getId()));
        assertTrue(templates.getTemplates().isEmpty());
        assertTrue(remote.importLocalCountryTemplateData(countryId).getTemplates().isEmpty());
    }

    @Test
    void countryTemplateGoesBackToTheServerWithItsAnimalTypes() throws Exception {
        LocalDataSyncService localSync = ApplicationContext.getBean(LocalDataSyncService.class);
        RemoteLocalDataSyncService remote = ApplicationContext.getBean(RemoteLocalDataSyncService.class);
        Integer countryId = UserSession.getInstance().getActiveUser().getCountryId().intValue();

        // A country template with one animal type arrives under the server's object id.
        TemplateRestModel model = countryTemplate(502, "Rotary 40", "External, 40 units");
        TemplateAnimalTypeRestModel animalType = new TemplateAnimalTypeRestModel();
        animalType.setAnimalTypeId(1);
        model.getAnimalTypeModels().add(animalType);
        Template template = imported(model);

        // The country templates go back to the server: the animal type goes with the template.
        assertTrue(localSync.processCountryTemplateData().isSuccessful());
        TemplateRestModel onServer = remote.importLocalCountryTemplateData(countryId).getTemplates().getFirst();
        assertEquals(Integer.valueOf(502), onServer.getObjectId());
        assertEquals(1, onServer.getAnimalTypeModels().size());

        RemoveTemplateTask remove = new RemoveTemplateTask("removing template");
        remove.setTemplateCriteria(template);
        SignedInClient.run(remove);
        assertTrue(localSync.processCountryTemplateData().isSuccessful());
    }

    private static TemplateRestModel countryTemplate(int objectId, String name, String description) {
        TemplateRestModel model = new TemplateRestModel();
        model.setSystemId(1);
        model.setOwnerId(12);
        model.setObjectId(objectId);
        model.setTemplateName(name);
        model.setTemplateDescription(description);
        model.setCountryTemplate(true);
        return model;
    }

    /** The server holds the template; the check for updates brings it here as a country template. */
    private static Template imported(TemplateRestModel model) throws Exception {
        ApplicationContext.getBean(RemoteLocalDataSyncService.class).exportLocalCountryTemplateData(List.of(model));
        ExecutionResult imported = new ExecutionResult();
        ApplicationContext.getBean(LocalDataSyncService.class).importLocalCountryTemplateData(imported);
        assertTrue(imported.isSuccessful());
        return ApplicationContext.getBean(TemplateService.class).getCountryTemplates().getFirst();
    }
}
