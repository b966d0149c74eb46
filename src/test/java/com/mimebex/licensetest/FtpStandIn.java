/*
 * Builds the fake server in a fixed order: first both accounts with home "/", then the in-memory
 * file tree copied from disk, then start. Port 0 lets the system choose a free port, which is
 * known only after start, so the host and port properties are set last.
 */
package com.mimebex.licensetest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/**
 * Stand-in for the control room's FTP server: MockFtpServer on 127.0.0.1 serving the folder
 * stubs/ with the two accounts MyFTPClient logs in with. It points the app's FTP setting at
 * itself.
 */
public class FtpStandIn {
	public final FakeFtpServer server = new FakeFtpServer();
	public final UnixFakeFileSystem files = new UnixFakeFileSystem();

	public FtpStandIn(File root) throws IOException {
		server.setServerControlPort(0);
		server.addUserAccount(new UserAccount("FTP_USER", "FTP_PASSWORD", "/"));
		server.addUserAccount(new UserAccount("WAV_FTP_USER", "WAV_FTP_PASSWORD", "/"));
		files.add(new DirectoryEntry("/"));
		Load(root, "");
		server.setFileSystem(files);
		server.start();
		System.setProperty("licensetest.ftp.host", "127.0.0.1");
		System.setProperty("licensetest.ftp.port", String.valueOf(server.getServerControlPort()));
	}

	/**
	 * Recursive copy that keeps paths relative to root: stubs/a/b.txt becomes /a/b.txt. Each
	 * directory entry is added before its contents are loaded.
	 */
	private void Load(File dir, String path) throws IOException {
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				files.add(new DirectoryEntry(path + "/" + f.getName()));
				Load(f, path + "/" + f.getName());
			} else {
				FileEntry entry = new FileEntry(path + "/" + f.getName());
				entry.setContents(Files.readAllBytes(f.toPath()));
				files.add(entry);
			}
		}
	}

	public void stop() {
		server.stop();
	}
}
