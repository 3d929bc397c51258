/*
 * Stand-in for the remote REST server. Not part of the product: a small loopback replacement that
 * answers the client's calls for local runs and tests.
 */
package com.bralador.asq.stubs;

import com.bralador.asq.rest.TeamResponse;
import com.bralador.asq.rest.model.UserRestModel;
import com.bralador.asq.rest.model.team.TeamCountryRestModel;
import com.bralador.asq.rest.model.team.TeamMemberRestModel;
import com.bralador.asq.rest.model.team.TeamRestModel;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Stand-in for the remote server's teams: the teams of {@code teams.json} (id, name, country and
 * members, one of them the team leader). A team is modified when its file changes or a user moves
 * in or out of it; after such a move the teams are kept in {@code state/teams.json}.
 */
final class Teams {

    /** One team of teams.json. */
    static final class Team {
        public Integer id;
        public String teamName;
        public Integer countryId;
        public Date modified;
        public List<Member> members = new ArrayList<>();
    }

    /** One member of a team. */
    static final class Member {
        public Integer id;
        public Integer userId;
        public boolean teamLead;
    }

    private static final ObjectMapper FILE = StandInServer.JSON.copy()
        .enable(SerializationFeature.INDENT_OUTPUT)
        .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

    private final Path stateFile;
    private final Accounts accounts;
    private final UserDataStore userData;
    private final List<Team> teams;

    Teams(Path data, Path state, Accounts accounts, UserDataStore userData) throws IOException {
        this.stateFile = state.resolve("teams.json");
        this.accounts = accounts;
        this.userData = userData;
        Path file = Files.exists(stateFile) ? stateFile : data.resolve("teams.json");
        teams = FILE.readValue(file.toFile(), new TypeReference<List<Team>>() { });
        Date published = new Date(Files.getLastModifiedTime(file).toMillis());
        for (Team team : teams) {
            if (team.modified == null) {
                team.modified = published;
            }
        }
    }

    /** Whether the user is in a team, and whether that team changed after the client's last team sync. */
    synchronized TeamResponse check(UserRestModel user, Date timestamp) {
        Team team = teamOf(user.getId());
        TeamResponse response = new TeamResponse();
        response.setTeamMember(team != null);
        response.setTeamModified(team != null && (timestamp == null || team.modified.after(timestamp)));
        return response;
    }

    /** The user's team with its members, each with the user record and its suppliers. */
    synchronized TeamResponse sync(UserRestModel user) {
        TeamResponse response = new TeamResponse();
        response.setUserId(user.getId());
        response.setMembers(new ArrayList<>());
        Team team = teamOf(user.getId());
        if (team == null) {
            return response;
        }
        TeamRestModel model = model(team);
        response.setTeam(model);
        for (Member member : team.members) {
            UserRestModel record = userRecord(member.userId);
            TeamMemberRestModel row = new TeamMemberRestModel();
            row.setId(member.id);
            row.setTeamId(team.id);
            row.setUserId(member.userId);
            row.setTeamLead(member.teamLead);
            row.setUsername(record.getUsername());
            row.setFirstName(record.getFirstName());
            row.setLastName(record.getLastName());
            row.setLastLogin(accounts.lastLogin(member.userId));
            row.setLastBackup(userData.lastBackup(member.userId));
            row.setTeam(model);
            row.setUser(record);
            response.getMembers().add(row);
        }
        return response;
    }

    /** The teams of a country, each with its members' names. */
    synchronized List<TeamCountryRestModel> countryTeams(Integer countryId) {
        List<TeamCountryRestModel> answer = new ArrayList<>();
        for (Team team : teams) {
            if (Objects.equals(team.countryId, countryId)) {
                List<UserRestModel> members = team.members.stream().map(m -> accounts.userById(m.userId)).toList();
                answer.add(new TeamCountryRestModel(team.id, team.teamName,
                    members.stream().map(UserDataStore::fullName).collect(Collectors.joining(", ")),
                    members.stream().map(UserRestModel::getUsername).collect(Collectors.joining(", "))));
            }
        }
        return answer;
    }

    /** Moves the user into another team of the user's country; both teams are modified. */
    synchronized void change(UserRestModel user, Integer teamId) {
        Team target = teams.stream().filter(t -> t.id.equals(teamId)).findFirst().orElse(null);
        if (target == null || !Objects.equals(target.countryId, user.getCountry().getId())) {
            throw new StandInServer.Refusal(3, "Unknown team " + teamId);
        }
        Team current = teamOf(user.getId());
        if (current == target) {
            return;
        }
        Date now = new Date();
        if (current != null) {
            current.members.removeIf(m -> m.userId.equals(user.getId()));
            current.modified = now;
        }
        Member member = new Member();
        member.id = teams.stream().flatMap(t -> t.members.stream()).map(m -> m.id).max(Integer::compare).orElse(0) + 1;
        member.userId = user.getId();
        target.members.add(member);
        target.modified = now;
        save();
    }

    /** A copy of every team with its members. */
    synchronized List<Team> all() {
        return FILE.convertValue(teams, new TypeReference<List<Team>>() { });
    }

    /** The user ids of the user's team; the user alone outside a team. */
    synchronized List<Integer> memberIds(Integer userId) {
        Team team = teamOf(userId);
        return team == null ? List.of(userId) : team.members.stream().map(m -> m.userId).toList();
    }

    /** The user records of the user's team, with their suppliers. */
    synchronized List<UserRestModel> members(Integer userId) {
        return memberIds(userId).stream().map(this::userRecord).collect(Collectors.toCollection(ArrayList::new));
    }

    private Team teamOf(Integer userId) {
        return teams.stream().filter(t -> t.members.stream().anyMatch(m -> m.userId.equals(userId))).findFirst().orElse(null);
    }

    private static TeamRestModel model(Team team) {
        TeamRestModel model = new TeamRestModel();
        model.setId(team.id);
        model.setTeamName(team.teamName);
        model.setCountryId(team.countryId);
        return model;
    }

    /** A copy of the user's record as other users see it: no password, with its suppliers. */
    private UserRestModel userRecord(Integer userId) {
        UserRestModel user = StandInServer.JSON.convertValue(StandInServer.JSON.valueToTree(accounts.userById(userId)), UserRestModel.class);
        user.setPassword(null);
        user.setSuppliers(userData.suppliers(userId));
        return user;
    }

    private void save() {
        try {
            Files.createDirectories(stateFile.getParent());
            FILE.writeValue(stateFile.toFile(), teams);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
