/*
 * Frees space in the containers data folder: every entry whose name is not the id of a user
 * without a clearing request is deleted, and the users who requested clearing are then marked
 * cleared.
 */
package com.welvolin.continuity.server.diskspace;

import com.welvolin.continuity.core.domain.User;
import com.welvolin.continuity.server.config.RemoteServerConfigurationService;
import com.welvolin.continuity.server.user.RemoteUserService;
import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Component;
import org.springframework.util.FileSystemUtils;

@Component
@RequiredArgsConstructor
public class ReclaimDiskspaceManager {

	private final RemoteUserService users;
	private final RemoteServerConfigurationService configuration;

	/**
	 * An entry survives only if its name equals a kept user's id in decimal, so entries of users
	 * awaiting clearing and entries matching no user are both removed. requireNonNull makes a
	 * missing or unreadable folder throw before anything is deleted or marked. Users are marked
	 * only after the deletion loop.
	 */
	public void reclaim() {
		List<User> all = users.listUsers();
		Set<String> kept = all.stream().filter(user -> !user.isClearingRequested()).map(user -> String.valueOf(user.getId()))
				.collect(Collectors.toSet());
		for (File folder : Objects.requireNonNull(new File(configuration.getContainersDataDirectory()).listFiles())) {
			if (!kept.contains(folder.getName())) {
				FileSystemUtils.deleteRecursively(folder);
			}
		}
		all.stream().filter(User::isClearingRequested).forEach(user -> users.markUserAccountCleared(user.getId()));
	}
}
