package core;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The settings, read once from config/option.properties under the working directory, or from the
 * file that the system property "option.file" names. Paths in it are relative to the working
 * directory.
 */
public class OptionConfigure {
    private static OptionConfigure instance;

    private final Properties properties = new Properties();

    private OptionConfigure() {
        String file = System.getProperty("option.file", "config/option.properties");
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException("设置文件读取失败: " + file, e);
        }
    }

    public static synchronized OptionConfigure getInstance() {
        if (instance == null) {
            instance = new OptionConfigure();
        }
        return instance;
    }

    public String getMessagePath() {
        return properties.getProperty("messagePath");
    }

    public String getJavaCodePath() {
        return properties.getProperty("javaCodePath");
    }

    public String getCSharpCodePath() {
        return properties.getProperty("csharpCodePath");
    }

    public String getLuaCodePath() {
        return properties.getProperty("luaCodePath");
    }
}
