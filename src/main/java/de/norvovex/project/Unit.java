package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.AccessUtils;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.DuplicateKeyException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.link.Links;

import de.norvovex.projectile.Projectile;

/**
 * This is a wrapper class that maps from an organisational unit document to a
 * java class.
 * 
 * Here you have collected all methods that relate to units and influences their
 * hierarchy.
 * 
 */

public class Unit {

    /**
     * Wrapped unit document. getSubUnits, getMembers and getManagers return null when it is null;
     * the other instance methods read it without checking.
     */
    protected Document unit = null;

    public Unit(Document aDoc) {
        unit = aDoc;
    }

    /**
     * Loads the single linked document in "UnitManager". Returns null when the field is absent or
     * null, and also when loading fails, after handleException has been told.
     */
    public Document getManager() {

        Value value = unit.getValue("UnitManager");
        if (value == null || value.isNull()) {
            return null;
        }

        // The link keeps its own access setting, so a manager the current user may not see ends in
        // handleException and null.
        DocumentLink link = value.documentLinkValue();

        Document result = null;
        Application app = unit.getApplication();
        try {
            result = app.getDocument(link);
        }
        catch (final AccessException e) {
            app.handleException(e);
        }
        catch (final DataNotFoundException e) {
            app.handleException(e);
        }

        return result;
    }

    public Document getParent() {

        Value value = unit.getValue("ParentUnit");
        if (value == null || value.isNull()) {
            return null;
        }

        DocumentLink link = value.documentLinkValue();
        // Access control is switched off so the parent loads even when the current user may not
        // see it; getTopUnit depends on this to climb past hidden units.
        link.setAccessControl(false);

        Document result = null;
        Application app = unit.getApplication();
        try {
            result = app.getDocument(link);
        }
        catch (final AccessException e) {
            app.handleException(e);
        }
        catch (final DataNotFoundException e) {
            app.handleException(e);
        }

        return result;
    }

    /**
     * Writes the root of the changed unit's hierarchy into "TopUnit" of that unit and of all its
     * subunits at every depth.
     */
    public static void changeHierarchy(Document changedUnit) {

        Application app = changedUnit.getApplication();

        Unit unitUtil = new Unit(changedUnit);
        // A unit without a parent is its own top unit, so its "TopUnit" then links to itself.
        Document topUnit = unitUtil.getTopUnit();

        // Datastore actions stay off for all saves below and are switched on again at the end.
        changedUnit.getDatastore().activateActions(false);
        try {
        // set topUnit in changedUnit
        if (topUnit != null) {
            changedUnit.setValue("TopUnit", new Value(new DocumentLink(
                    topUnit)));
            try {
                changedUnit.save(true, false);
            }
            catch (DatastoreException e) {
                // A failed save is only logged; the subunits are still updated.
                app.log(e);
            }
            catch (ApplicationException e) {
                app.log(e);
            }
            // hole alle kinder
            CollectionDocument localSubs = unitUtil.getSubUnits(true, false);
            // gehe ueber alle Kinder und setze neue Unit
            for (int i = 0; i < localSubs.getDocumentCount(); ++i) {
                Document subUnit = localSubs.getDocument(i);
                subUnit.setValue("TopUnit", new Value(new DocumentLink(topUnit)));
                try {
                    subUnit.save(true, false);
                }
                catch (DatastoreException e) {
                    app.log(e);
                }
                catch (ApplicationException e) {
                    app.log(e);
                }
            }
        }
        } finally {
            changedUnit.getDatastore().activateActions(true);
        }
    }

    /**
     * Updates all employees of the unit. Employees are referenced by a
     * reference to the unit stored in the employee.
     * 
     * @param app The Application.
     * @param oldManagers The old team managers.
     * @param newManagers The new team managers.
     * @param oldTeam The old team members.
     * @param newTeam The new team members.
     * @param unit The unit to be updated.
     */
    public static void updateEmployees(Application app,
            ValueList oldManagers,
            ValueList newManagers,
            ValueList oldTeam,
            ValueList newTeam,
            DocumentLink unit) {

        // All four lists are rewrapped before the contains checks below.
        oldManagers = new ValueListImpl(oldManagers);
        newManagers = new ValueListImpl(newManagers);
        oldTeam = new ValueListImpl(oldTeam);
        newTeam = new ValueListImpl(newTeam);

        // find out, what persons have changed
        ValueList modifiedEmployees = new ValueListImpl(app);
        ValueList removedEmployees = new ValueListImpl(app);
        for (int i = 0; i < oldManagers.size(); ++ i) {
            Value v = oldManagers.get(i);
            if (!newManagers.contains(v)) {
                if (newTeam.contains(v)) {
                    modifiedEmployees.add(v, (byte) 1);
                }
                else {
                    removedEmployees.add(v, (byte) 1);
                }
            }
        }
        for (int i = 0; i < oldTeam.size(); ++ i) {
            Value v = oldTeam.get(i);
            if (!newTeam.contains(v)) {
                if (newManagers.contains(v)) {
                    modifiedEmployees.add(v, (byte) 1);
                }
                else {
                    removedEmployees.add(v, (byte) 1);
                }
            }
        }
        ValueList addedEmployees = new ValueListImpl(app);
        for (int i = 0; i < newManagers.size(); ++ i) {
            Value v = newManagers.get(i);
            if (!oldManagers.contains(v)) {
                if (oldTeam.contains(v)) {
                    modifiedEmployees.add(v, (byte) 1);
                }
                else {
                    addedEmployees.add(v, (byte) 1);
                }
            }
        }
        for (int i = 0; i < newTeam.size(); ++ i) {
            Value v = newTeam.get(i);
            if (!oldTeam.contains(v)) {
                if (oldManagers.contains(v)) {
                    modifiedEmployees.add(v, (byte) 1);
                }
                else {
                    addedEmployees.add(v, (byte) 1);
                }
            }
        }

        // remove removed employees
        for (int i = 0; i < removedEmployees.size(); ++ i) {
            DocumentLink employee = removedEmployees.get(i).documentLinkValue();
            employee.setAccessControl(false);
            try {
                Document doc = app.getDocument(employee, true);
                ValueList unitList = doc.collectionValue("Unit");
                boolean found = false;
                int idx = unitList.getIndex(new Value(unit));
                if (idx != -1) {
                    found = true;
                }
                while (idx != -1) {
                    unitList.remove(idx);
                    idx = unitList.getIndex(new Value(unit));
                }
                if (found) {
                    try {
                        doc.save(true);
                    }
                    catch (Exception e) {
                        app.log(e);
                    }
                }
            }
            catch (DataNotFoundException e) {
                app.log(e);
            }
            catch (AccessException e) {
                // ignore
            }
        }
        // add added employees
        for (int i = 0; i < addedEmployees.size(); ++ i) {
            DocumentLink employee = addedEmployees.get(i).documentLinkValue();
            employee.setAccessControl(false);
            try {
                Document doc = app.getDocument(employee, true);
                ValueList unitList = doc.collectionValue("Unit");
                unitList.add(new Value(unit), (byte) 1);
                try {
                    doc.save(true);
                }
                catch (Exception e) {
                    app.log(e);
                }
            }
            catch (AccessException e) {
            }
            catch (DataNotFoundException e) {
                app.log(e);
            }
        }
        // save modified employees
        for (int i = 0; i < modifiedEmployees.size(); ++ i) {
            DocumentLink employee = modifiedEmployees.get(i).documentLinkValue();
            employee.setAccessControl(false);
            try {
                Document doc = app.getDocument(employee, true);
                try {
                    doc.save(true);
                }
                catch (Exception e) {
                    app.log(e);
                }

            }
            catch (AccessException e) {
            }
            catch (DataNotFoundException e) {
                app.log(e);
            }
        }
    }

    /**
     * Creates in the IDS-A the groups containing the persons, which are
     * managers and members of the team.
     * 
     * @param unit The unit, for which the right-groups must be created.
     * @throws DatastoreException Thrown, if an exception occurs on saving the
     *             right-groups.
     */
    public static void createRights(Document unit) throws DatastoreException, ApplicationException {
        // Group names come from the first key of each unit link, for example a key "U1" gives
        // "U1_UnitManager" and "U1_UnitMember".
        Application app = unit.getApplication();
        String clientId = app.getClientId();
        AccessManager accessManager = app.getAccessManager();
        // creates a manager and a member group if not existing
        AccessUtils.assureGroup(accessManager, clientId, getManagerGroupName(app, new DocumentLink(unit)));
        AccessUtils.assureGroup(accessManager, clientId, getMemberGroupName(app, new DocumentLink(unit)));
        // The parent's groups must exist too, because createRightGroups includes the parent's
        // manager group in this unit's manager group.
        if (unit.documentLinkValue("ParentUnit") != null) {
            AccessUtils.assureGroup(accessManager, clientId, getManagerGroupName(app, unit.documentLinkValue("ParentUnit")));
            AccessUtils.assureGroup(accessManager, clientId, getMemberGroupName(app, unit.documentLinkValue("ParentUnit")));
        }
        // create right groups
        createRightGroups(unit.getApplication(), unit.collectionValue("UnitManagers"),
                unit.collectionValue("UnitMembers"), null,
                unit.documentLinkValue("ParentUnit"), unit);
    }

    public static void createRightGroups(Application app,
            ValueList managers,
            ValueList team,
            DocumentLink oldParentUnit,
            DocumentLink newParentUnit,
            Document unitDoc) throws DuplicateKeyException, DatastoreException, ApplicationException {

        DocumentLink unit = new DocumentLink(unitDoc);

        // Manager keys are resolved without a catch, so a manager that cannot be found ends the
        // method before any group is changed.
        ValueList managerNames = new ValueListImpl(app);
        for (int i = 0; i < managers.size(); ++i) {
            String managerKey = Links.getFirstKey(app, managers.get(i).documentLinkValue());
            managerNames.add(new Value(managerKey), (byte) 1);
        }
        // Team members that cannot be found are logged and left out of the member group.
        ValueList teamNames = new ValueListImpl(app);
        for (int i = 0; i < team.size(); ++i) {
            try {
                String teamKey = Links.getFirstKey(app, team.get(i).documentLinkValue());
                teamNames.add(new Value(teamKey), (byte) 1);
            }
            catch (DataNotFoundException e) {
                app.log(e);
            }
        }
        // Group nesting: the member group includes the unit's manager group, and the manager group
        // includes the parent's manager group. Example: unit U under P gives U_UnitMember
        // including U_UnitManager, and U_UnitManager including P_UnitManager.
        ValueList includeTeamGroups = new ValueListImpl(app);
        includeTeamGroups.add(new Value(Unit.getManagerGroupName(app, unit)), (byte) 1);
        ValueList includeManagerGroups = new ValueListImpl(app);
        if (newParentUnit != null) {
            includeManagerGroups.add(new Value(Unit.getManagerGroupName(app, newParentUnit)), (byte) 1);
        }
        // extend unit group rights
        Projectile projectile = (Projectile)app.getComponentOfType(Projectile.class);
        projectile.updateAccessGroup(Unit.getManagerGroupName(app, unit), managerNames, includeManagerGroups);
        projectile.updateAccessGroup(Unit.getMemberGroupName(app, unit), teamNames, includeTeamGroups);
        // update unit document rule
        Integer[] access = projectile.getAccessIDs(unitDoc);
        IndividualAccessRights rights = AccessManager.getRights(unitDoc, true);
        rights.setRelatives(access[0]);
        rights.setFriends(access[1]);
        try {
            // Only an ApplicationException on this save is logged; a DatastoreException reaches
            // the caller.
            unitDoc.save(true);
        }
        catch (ApplicationException e) {
            app.log(e);
        }

    }

    /**
     * Removes from the IDS-A the groups containing the persons, which are
     * managers and members of the team.
     * 
     * @param unit The unit, for which the right-groups must be removed.
     * @throws DatastoreException Thrown, if an exception occurs on saving the
     *             right-groups.
     */
    public static void removeRightsGroups(Document unit) throws DatastoreException {
        // Removes only this unit's two groups; the parent's groups stay.
        Application app = unit.getApplication();
        Projectile projectile = (Projectile)app.getComponentOfType(Projectile.class);
        projectile.removeGroup(Unit.getManagerGroupName(app, new DocumentLink(unit)));
        projectile.removeGroup(Unit.getMemberGroupName(app, new DocumentLink(unit)));
    }

    /**
     * Returns the name of the right-group for the managers of a given unit.
     * 
     * @param app The Application.
     * @param unit The unit, for which the manager group is needed.
     * @return Name of the manager group.
     */
    public static String getManagerGroupName(Application app, DocumentLink unit) {
        // The name must match the one built in createRights and removeRightsGroups. A link that
        // cannot be resolved becomes an unchecked RuntimeException in the caller.
        try {
            String unitKey = Links.getFirstKey(app, unit);
            return unitKey + "_UnitManager";
        }
        catch (DataNotFoundException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns the name of the right-group for the members of a given unit.
     * 
     * @param unit The unit, for which the members group is needed.
     * @return Name of the member group.
     */
    public static String getMemberGroupName(Application app, DocumentLink unit) {
        // Same key rule as getManagerGroupName, with the suffix "_UnitMember".
        try {
            String unitKey = Links.getFirstKey(app, unit);
            return unitKey + "_UnitMember";
        }
        catch (DataNotFoundException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns a CollectionDocument with all subunits of a Unit.
     * 
     * @param deep if true, then the structure is loaded recursively if deep is
     *            false, then just the next level is loaded.
     * @return Collection of subunit documents
     */
    public CollectionDocument getSubUnits(boolean deep) {

        return getSubUnits(deep, true);
    }
    
    /**
     * Returns a CollectionDocument with all subunits of a Unit.
     * 
     * @param deep if true, then the structure is loaded recursively if deep is
     *            false, then just the next level is loaded.
     * @param useAccessRights if true, then the documents are loaded just, if
     *            the person is allowed to see them else, the documents are
     *            loaded, even if the person is not allowed to see them
     * @return Collection of subunit documents
     */
    public CollectionDocument getSubUnits(boolean deep, boolean useAccessRights) {

        // The Subunits links must form a tree: the recursion follows them without tracking units
        // already visited.
        if (unit == null) {
            return null;
        }

        Application app = unit.getApplication();
        CollectionDocument result = new CollectionDocument(app, unit.getDisplayName()
                + " subUnits");

        // With deep set, every subunit's own descendants are added first, and the direct subunits
        // are added after the loop below. The "Subunits" list is therefore read and loaded twice.
        if (deep) {
            ValueList localSub = unit.collectionValue("Subunits");
            if (localSub != null) {
                for (int i = 0; i < localSub.size(); i++) {
                    DocumentLink linkObj = localSub.get(i).documentLinkValue();
                    linkObj.setAccessControl(useAccessRights);
                    Document doc = null;
                    try {
                        doc = app.getDocument(linkObj);
                    }
                    catch (AccessException e) {
                        // Subunits that are hidden or missing are skipped without logging,
                        // together with everything below them.
                        continue;
                    }
                    catch (DataNotFoundException e) {
                        continue;
                    }
                    result.add(new Unit(doc).getSubUnits(true, useAccessRights), false, (byte) 1);

                }
            }
        }
        ValueList localSub = unit.collectionValue("Subunits");
        if (localSub != null) {
            for (int i = 0; i < localSub.size(); i++) {
                DocumentLink linkObj = localSub.get(i).documentLinkValue();
                linkObj.setAccessControl(useAccessRights);
                Document doc = null;
                try {
                    doc = app.getDocument(linkObj);
                }
                catch (AccessException e) {
                    continue;
                }
                catch (DataNotFoundException e) {
                    continue;
                }
                result.addDocument(doc, (byte) 1);
            }
        }
        return result;
    }

    /**
     * Returns a CollectionDocument with all member of a Unit.
     * 
     * @param deep if true, then the structure is loaded recursively if deep is
     *            false, then just the next level is loaded.
     * @return Collection of person documents.
     */
    public CollectionDocument getMembers(boolean deep) {

        return getMembers(deep, true);
    }

    /**
     * Returns a CollectionDocument with all member of a Unit.
     * 
     * @param deep if true, then the structure is loaded recursively if deep is
     *            false, then just the next level is loaded.
     * @param useAccessRights if true, then the documents are loaded just, if
     *            the person is allowed to see them else, the documents are
     *            loaded, even if the person is not allowed to see them
     * @return Collection of person documents.
     */
    public CollectionDocument getMembers(boolean deep, boolean useAccessRights) {

        if (unit == null) {
            return null;
        }

        Application app = unit.getApplication();
        CollectionDocument result = new CollectionDocument(app, unit.getDisplayName()
                + " members");

        // getSubUnits(true) is already flattened, so each subunit only adds its own direct
        // managers and members.
        if (deep) {
            CollectionDocument subUnits = getSubUnits(true, useAccessRights);
            for (int i = 0; i < subUnits.getDocumentCount(); i++) {
                DocumentLink linkObj = subUnits.getDocumentLink(i);
                linkObj.setAccessControl(useAccessRights);
                Document doc = null;
                try {
                    doc = app.getDocument(linkObj);
                }
                catch (AccessException e) {
                    continue;
                }
                catch (DataNotFoundException e) {
                    continue;
                }
                result.add(new Unit(doc).getMembers(false, useAccessRights), false, (byte) 1);
            }
        }
        ValueList localManagers = unit.collectionValue("UnitManagers");
        ValueList localMembers = unit.collectionValue("UnitMembers");
        if (localManagers == null && localMembers == null) {
            return result;
        }
        // Managers are added before members, for this unit itself.
        for (int i = 0; localManagers != null && i < localManagers.size(); i++) {
            DocumentLink linkObj = localManagers.get(i).documentLinkValue();
            linkObj.setAccessControl(useAccessRights);
            Document doc = null;
            try {
                doc = app.getDocument(linkObj);
            }
            catch (AccessException e) {
                continue;
            }
            catch (DataNotFoundException e) {
                continue;
            }
            result.addDocument(doc, (byte) 1);
        }
        for (int i = 0; localMembers != null && i < localMembers.size(); i++) {
            DocumentLink linkObj = localMembers.get(i).documentLinkValue();
            linkObj.setAccessControl(useAccessRights);
            Document doc = null;
            try {
                doc = app.getDocument(linkObj);
            }
            catch (AccessException e) {
                continue;
            }
            catch (DataNotFoundException e) {
                continue;
            }
            result.addDocument(doc, (byte) 1);
        }
        return result;
    }

    /**
     * Returns the managers of the current unit.
     * 
     * @return managers The persons, which are managers of the current unit.
     */
    public CollectionDocument getManagers(boolean useAccessRights) {

        if (unit == null) {
            return null;
        }

        Application app = unit.getApplication();
        CollectionDocument result = new CollectionDocument(app, unit.getDisplayName()
                + " managers");
        // A missing "UnitManagers" list gives an empty result.
        ValueList localManagers = unit.collectionValue("UnitManagers");
        for (int i = 0; localManagers != null && i < localManagers.size(); i++) {
            DocumentLink linkObj = localManagers.get(i).documentLinkValue();
            linkObj.setAccessControl(useAccessRights);
            Document doc = null;
            try {
                doc = app.getDocument(linkObj);
            }
            catch (AccessException e) {
                continue;
            }
            catch (DataNotFoundException e) {
                continue;
            }
            result.addDocument(doc, (byte) 1);
        }
        return result;
    }

    /**
     * Gets a CollectionList of units and returns all units, which are no
     * subunits of any other unit.
     * 
     * @param allUnits The units to check.
     * @return CollectionDocument of units, which are top units of the given list
     */
    public static CollectionDocument getTopUnits(CollectionDocument allUnits, Application app) {

        // Keeps each unit whose ParentUnit chain never reaches another unit of the given
        // collection. Example: A and B given, B's parent is A, A has no parent, so only A is
        // returned.
        CollectionDocument topUnits = new CollectionDocument(app, "topUnits");

        ValueList currentUnits = allUnits.getCollection();

        for (int i = 0; i < allUnits.getDocumentCount(); i++) {

            Document unitDoc = null;
            try {

                DocumentLink linkObj = allUnits.getDocumentLink(i);
                if (linkObj == null) {
                    continue;
                }
                // Units that cannot be loaded are logged and left out of the result.
                unitDoc = app.getDocument(linkObj);

            }
            catch (AccessException e) {
                app.log(e);
                continue;
            }
            catch (DataNotFoundException e1) {
                app.log(e1);
                continue;
            }

            Value parentValue = new Value(unitDoc.getValue("ParentUnit"));
            DocumentLink parentLink = null;
            Document parentDoc = null;

            boolean isLoop = false;
            // A parent that cannot be loaded ends the walk, and the unit then counts as a top
            // unit. The parent chain must not loop outside the collection, or this walk does not
            // end.
            while (!parentValue.isNull()) {

                parentLink = parentValue.documentLinkValue();

                parentDoc = null;
                try {
                    parentDoc = app.getDocument(parentLink);
                }
                catch (AccessException e2) {
                    app.log(e2);
                    break;
                }
                catch (DataNotFoundException e3) {
                    app.log(e3);
                    break;
                }
                // The check happens only after the parent has loaded, so a hidden parent inside
                // the collection is not noticed.
                if (currentUnits.contains(parentValue)) {
                    isLoop = true;
                    break;
                }

                parentValue = new Value(parentDoc.getValue("ParentUnit"));
            }

            if (!isLoop) {
                topUnits.addDocument(unitDoc, (byte) 1);
            }
        }

        return topUnits;
    }

    /**
     * Returns the upper level units for a given employee.
     * 
     * @param employeeDoc The employee whose units are collected.
     * @return The units of the employee together with all their parent units.
     */
    public static CollectionDocument getParentUnits(Document employeeDoc, Application app) {

        // A null employee gives an empty collection.
        CollectionDocument result = new CollectionDocument(app);
        if (employeeDoc == null) {
            return result;
        }

        ValueList eUnits = employeeDoc.collectionValue("Unit");

        for (int i = 0; i < eUnits.size(); i++) {

            Document unitDoc = null;

            try {
                DocumentLink linkObj = eUnits.get(i).documentLinkValue();

                if (linkObj == null) {
                    continue;
                }

                // Units and parents load with access control off, so the result can contain units
                // the current user may not see.
                linkObj.setAccessControl(false);
                unitDoc = app.getDocument(linkObj);
            }
            catch (AccessException e1) {
                app.log(e1);
                continue;
            }
            catch (DataNotFoundException e1) {
                app.log(e1);
                continue;
            }
            if (unitDoc != null) {

                // Each unit is added before its parents. A walk that fails part way keeps the
                // levels found up to that point.
                result.addDocument(unitDoc, (byte) 1);
                Value parentValue = new Value(unitDoc.getValue("ParentUnit"));
                DocumentLink parentLink = null;
                Document parentDoc = null;
                while (!parentValue.isNull()) {
                    parentLink = parentValue.documentLinkValue();
                    parentLink.setAccessControl(false);
                    parentDoc = null;
                    try {
                        parentDoc = app.getDocument(parentLink);
                        result.addDocument(parentDoc, (byte) 1);
                    }
                    catch (AccessException e2) {
                        app.log(e2);
                        break;
                    }
                    catch (DataNotFoundException e3) {
                        app.log(e3);
                        break;
                    }
                    parentValue = new Value(parentDoc.getValue("ParentUnit"));
                }
            }
        }

        return result;
    }

    /**
     * Goes up to the top unit of the hierarchy.
     * 
     * @return Document of parent top unit.
     */
    public Document getTopUnit() {
        
        // Returns this unit itself when it has no parent. Each step calls getParent twice, so each
        // parent is loaded twice. A parent that cannot be loaded ends the climb one level lower. A
        // ParentUnit cycle never ends.
        Document topUnit = unit;
        Unit parent = new Unit(topUnit);
        while (parent.getParent() != null) {
            topUnit = parent.getParent();
            parent = new Unit(topUnit);
        }
        return topUnit;
    }
}
