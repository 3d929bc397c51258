/*
 * Performs the client's local file work: writing and reading whole files as byte arrays, creating
 * directories, deleting files, checking whether a path exists and opening a file with the Windows
 * rundll32 helper. setUpDirectories builds its path from the user's home directory, the
 * database.directory setting and a caller-given name. It relies on getDatabaseDirectory to put
 * slashes around the setting so the parts join correctly. Each IOException is rethrown through
 * ExceptionFactory, and no method declares a checked exception.
 */
package com.bralador.asq.client.service.impl;

import com.bralador.asq.client.service.FileSystemService;
import com.bralador.asq.client.util.ExceptionFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Default implementation of the file system service
 */
@Service("fileSystemService")
public class FileSystemServiceImpl implements FileSystemService {

	/**
	 * Injected from the database.directory property; getDatabaseDirectory rewrites this field in
	 * place, so later reads see the value with its slashes added.
	 */
	@Value("${database.directory}")
	public String databaseDirectory;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bralador.asq.client.service.FileSystemService#writeByteArrayToFile(byte
	 * [], java.lang.String)
	 */
	@Override
	public void writeByteArrayToFile(byte[] data, String fileName) {
		// The file is created if absent and truncated if present, so old contents are fully
		// replaced; the parent directory must already exist.
		Path path = Paths.get(fileName);

		// Using Files API to create the File.
		try (OutputStream out = new BufferedOutputStream(
				Files.newOutputStream(path, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
						StandardOpenOption.TRUNCATE_EXISTING))) {
			// Writes the whole array; closing the stream flushes the buffer, so an error while
			// flushing also reaches the catch below.
			out.write(data, 0, data.length);
		} catch (IOException e) {
			throw ExceptionFactory.createFileSystemException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bralador.asq.client.service.FileSystemService#setUpDirectories(java.lang.
	 * String)
	 */
	@Override
	public void setUpDirectories(String directoryName) {

		String directory = getDirectory(directoryName);
		Path directoryPath = Paths.get(directory);
		try {
			// createDirectories also builds any missing parent folders; the exists check just
			// skips the call when the folder is already there.
			if (!Files.exists(directoryPath)) {
				Files.createDirectories(directoryPath);
			}
		} catch (IOException e) {
			throw ExceptionFactory.createFileSystemException(e);
		}
	}

	/**
	 * Joins home directory, database directory and name, then adds a trailing slash; e.g.
	 * user.home "/home/u", database directory "asq" and name "db" give "/home/u/asq/db/".
	 */
	private String getDirectory(String directoryName) {
		return new StringBuffer(System.getProperty("user.home")).append(getDatabaseDirectory()).append(directoryName)
				.append('/').toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bralador.asq.client.service.FileSystemService#readFileAsByteArray(java
	 * .lang.String)
	 */
	@Override
	public byte[] readFileAsByteArray(String fileName) {
		Path file = Paths.get(fileName);
		try (InputStream is = Files.newInputStream(file)) {
			// Reads the stream to its end into one array, so the whole file is held in memory; the
			// try block closes the stream.
			return IOUtils.toByteArray(is);
		} catch (IOException e) {
			throw ExceptionFactory.createFileSystemException(e);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bralador.asq.client.service.FileSystemService#readFileAsByteArray(File)
	 */
	@Override
	public byte[] readFileAsByteArray(File file) {
		
		try {
			
			// Gives the same result as the String overload, but reads through Files.readAllBytes
			// on the File's path.
			return Files.readAllBytes(file.toPath());

		} catch (IOException e) {
			throw ExceptionFactory.createFileSystemException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bralador.asq.client.service.FileSystemService#openFileWithRundll32(java.
	 * lang.String)
	 */
	@Override
	public void openFileWithRundll32(String fullPathFileName) {
		try {
			// rundll32 with url.dll,FileProtocolHandler hands the path to Windows, which opens it
			// with the program registered for its type; if rundll32 cannot be started, start
			// throws an IOException, wrapped below.
			Process p = new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", fullPathFileName).start();
			// Blocks the calling thread until rundll32 exits; its exit code is not checked.
			p.waitFor();
		} catch (IOException e) {
			throw ExceptionFactory.createFileSystemException(e);
		} catch (InterruptedException e) {
			// An interrupt while waiting is rethrown as the factory's runtime exception, not as a
			// file system one.
			throw ExceptionFactory.createRuntimeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bralador.asq.client.service.FileSystemService#fileExists(java.lang.
	 * String)
	 */
	@Override
	public boolean fileExists(String filePath) {
		// Files.exists also returns false when existence cannot be determined, for example without
		// access to the path.
		return Files.exists(Paths.get(filePath));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bralador.asq.client.service.FileSystemService#deleteFile(java.lang.
	 * String)
	 */
	@Override
	public void deleteFile(String filePath) {
		Path file = Paths.get(filePath);
		try {
			// Raises no error if the file is absent; a non-empty directory or an access failure
			// raises an IOException, wrapped below.
			Files.deleteIfExists(file);
		} catch (IOException e) {
			throw ExceptionFactory.createFileSystemException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bralador.asq.client.service.FileSystemService#getDatabaseDirectory()
	 */
	@Override
	public String getDatabaseDirectory() {
		// Prefixes a slash unless the value starts with a slash or with two backslash characters;
		// e.g. "asq" becomes "/asq".
		if (!databaseDirectory.startsWith("/") && !databaseDirectory.startsWith("\\\\")) {
			databaseDirectory = "/" + databaseDirectory;
		}
		// Appends a slash unless the value ends with a slash or two backslash characters; "/asq"
		// becomes "/asq/", and a second call leaves it unchanged.
		if (!databaseDirectory.endsWith("/") && !databaseDirectory.endsWith("\\\\")) {
			databaseDirectory = databaseDirectory + "/";
		}
		return databaseDirectory;
	}
}
