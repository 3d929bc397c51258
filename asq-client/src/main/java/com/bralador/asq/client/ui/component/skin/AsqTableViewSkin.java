/*
 * Table view skin whose refresh logs a debug message and then asks the skinned table to recreate
 * its cells through TableView.refresh.
 */
package com.bralador.asq.client.ui.component.skin;

import javafx.scene.control.TableView;
import javafx.scene.control.skin.TableViewSkin;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AsqTableViewSkin<T> extends TableViewSkin<T>
{
    public AsqTableViewSkin(TableView<T> tv)
    {
        super(tv);
    }
    
    public void refresh()
    {
        log.debug("recreateCells");
        super.getSkinnable().refresh();
    }
    
}
