/*
 * Reorders visit tasks so that tasks of one group sit together, and carries unfinished work
 * forward into a visit. The grouping methods keep groups in the order they first appear by
 * collecting into a LinkedHashMap and then flattening it. prepareTasksToTransfer scans the visit
 * list of the VMS instance or the quotation for earlier completed visits with undone tasks that no
 * later visit resolved. It appends copies of those tasks to the current visit and sorts the
 * visit's tasks with a comparator chosen by the voluntary flag.
 */
package com.bralador.asq.client.util;

import com.bralador.asq.client.comparator.ServiceProtocolTaskComparator;
import com.bralador.asq.client.comparator.VmsServiceProtocolTaskComparator;
import com.bralador.asq.client.model.GroupModel;
import com.bralador.asq.client.model.VisitModel;
import com.bralador.asq.client.model.VisitTaskModel;
import com.bralador.asq.client.report.beans.ServiceVisitTaskField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.BooleanUtils;

@Slf4j
public class TaskPriorityUtil {

    private TaskPriorityUtil() {
    }

    /**
     * Replaces each visit's task list in place and returns the same visits in a new list. Tasks
     * are stably sorted by priority, then grouped by group id, with 0 for tasks without a group.
     * Groups follow the order of their first task after sorting. For example, A(g1,p1), B(g2,p2),
     * C(g1,p3) sort to A,B,C, group to g1:[A,C] and g2:[B], and give A,C,B.
     */
    public static List<VisitModel> collectAndSortByPriority(List<VisitModel> visits) {
        return visits.stream().peek(visitModel -> {
            List<VisitTaskModel> visitTaskModels = visitModel.getTasks().stream()
                    //sort tasks by priority
                    .sorted(Comparator.comparingInt(VisitTaskModel::getTaskPriority))
                    //then group by group to
                    .collect(Collectors.groupingBy(taskModel -> taskModel.getGroup() != null ? taskModel.getGroup().getId().longValue() : 0L,
                            LinkedHashMap::new, Collectors.toList()))
                    //then get all tasks from each group and collect to one list
                    .values().stream()
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());
            // The new order is fully collected before clearing, so the task list must be mutable
            // and must not be read again by the stream.
            visitModel.getTasks().clear();
            visitModel.getTasks().addAll(visitTaskModels);
        }).collect(Collectors.toList());
    }

    /**
     * Groups by group name, preferring the additional part's group, and leaves the visit
     * unchanged. Each task needs a group whenever its additional part has none, because
     * getGroupName dereferences it.
     */
    public static List<VisitTaskModel> collectAndSortByGroup(VisitModel visit) {
        return visit.getTasks().stream()
                .collect(Collectors.groupingBy(TaskPriorityUtil::getGroupName,
                        LinkedHashMap::new, Collectors.toList())) //then get all tasks from each group and collect to one list
                .values().stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * An additional part's group overrides the task's own group. Without one, the task's group is
     * returned, and it may be null.
     */
    public static GroupModel getCurrentGroup(VisitTaskModel visitTask) {
        GroupModel currentAdditionalArticleGroup = visitTask.hasAdditionalPart() ? visitTask.getAdditionalPart().getGroup() : null;
        return currentAdditionalArticleGroup != null ? currentAdditionalArticleGroup : visitTask.getGroup();
    }

    /**
     * Both visit loops skip visits dated before the current one and stop at the first visit that
     * is not, so they depend on the visit list being in date order. The returned list is the
     * current visit's full, re-sorted task list, not only the transferred tasks.
     */
    public static List<VisitTaskModel> prepareTasksToTransfer(VisitModel visit, boolean isVoluntary) {
        List<VisitTaskModel> transferredVisitTasks = new ArrayList<>();
        List<VisitModel> visitList;
        if (isVoluntary) {
            visitList = visit.getVmsInstance().getVisits();
        } else {
            visitList = visit.getQuotation().getVisits();
        }
        for (VisitModel previousVisit : visitList) {
            // A previous visit contributes only when it is earlier, completed, and flagged to
            // transfer incomplete tasks. BooleanUtils.isTrue treats a null completion flag as not
            // completed.
            if (previousVisit.getVisitDate().isBefore(visit.getVisitDate()) && BooleanUtils.isTrue(previousVisit.isVisitCompleted()) && previousVisit.isTransferIncompleteTasks()) {
                for (VisitTaskModel unfinishedTask : collectAndSortByGroup(previousVisit)) {
                    if (!unfinishedTask.isDone()) {
                        boolean found = false;
                        // An undone task is dropped when any visit strictly between its visit and
                        // the current one is incomplete or does not transfer, since that breaks
                        // the chain, or when that visit holds a matching done task. For visits V1
                        // (T undone), V2 (completed, transferring, T done) and current V3, T is
                        // not carried.
                        for (VisitModel laterVisit : visitList) {
                            if (laterVisit.getVisitDate().isAfter(previousVisit.getVisitDate()) && laterVisit.getVisitDate().isBefore(visit.getVisitDate())) {
                                if (!laterVisit.isVisitCompleted() || !laterVisit.isTransferIncompleteTasks()) {
                                    found = true;
                                    break;
                                } else {
                                    for (VisitTaskModel doneTask : collectAndSortByGroup(laterVisit)) {
                                        if (doneTask.isDone() && doneTask.compareTo(unfinishedTask)) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (found) {
                                        break;
                                    }
                                }
                            } else if (laterVisit.getVisitDate().isBefore(visit.getVisitDate())) {
                                // Visits dated on or before the previous visit but still earlier
                                // than the current one are skipped. The first visit on or after
                                // the current date ends the scan.
                                continue;
                            } else {
                                break;
                            }
                        }
                        if (!found) {
                            transferredVisitTasks.add(unfinishedTask);
                        }
                    }
                }
            } else if (previousVisit.getVisitDate().isBefore(visit.getVisitDate())) {
                continue;
            } else {
                break;
            }
        }
        // A task already present on the current visit, as matched by compareTo, is not added
        // again.
        for (VisitTaskModel task : transferredVisitTasks) {
            boolean found = false;
            for (VisitTaskModel existingTask : visit.getTasks()) {
                if (task.compareTo(existingTask)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                log.debug("Transferring task to the current visit: {}", task);
                // The copy is flagged as transferred, and its comments move into the transfer
                // comments so that the new visit starts with empty comments.
                VisitTaskModel taskModel = visit.addTask();
                taskModel.copyFrom(task);
                taskModel.setTransfer(true);
                taskModel.setTransferComments(task.getComments());
                taskModel.setComments(null);
            }
        }
        List<VisitTaskModel> taskModels = visit.getTasks();
        if (isVoluntary) {
            // Both comparators are built from the quotation's groups, even in voluntary mode.
            taskModels.sort(new VmsServiceProtocolTaskComparator(visit.getQuotation().getGroups()));
        } else {
            taskModels.sort(new ServiceProtocolTaskComparator(visit.getQuotation().getGroups()));
        }
        return taskModels;
    }

    /**
     * Mutates the given fields. When any field in a group has an SFC QR code, every field in that
     * group is flagged withSfcQrCode. Group order follows first appearance. For group X holding f1
     * with no code and f2 with a code, both get true.
     */
    public static List<ServiceVisitTaskField> groupingAndSortAndInitSfcQrCodeForTaskFields(List<ServiceVisitTaskField> taskFields) {
        LinkedHashMap<String, List<ServiceVisitTaskField>> serviceVisitTaskFields = taskFields.stream()
                .collect(Collectors.groupingBy(ServiceVisitTaskField::getGroupName,
                        LinkedHashMap::new, Collectors.toList()));

        serviceVisitTaskFields.forEach((key, value) -> {
            boolean withSfcQrCode = value.stream().anyMatch(field -> field.getSfcQrCode() != null);
            value.forEach(field -> field.setWithSfcQrCode(withSfcQrCode));
        });

        return serviceVisitTaskFields.values().stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    private static String getGroupName(VisitTaskModel taskModel) {
        return taskModel.hasAdditionalPart() && taskModel.getAdditionalPart().getGroup() != null ? taskModel.getAdditionalPart().getGroup().getName() : taskModel.getGroup().getName();
    }
}
