/*
 * Supplies the HTTP, asset-update, screenshot, crash-report and avatar-upload services that the
 * abstract App base declares, using OkHttp for HTTP and libGDX for files and images. create() must
 * run before any download: it installs Locale.US formatting and parsing hooks in StringUtil and
 * PixmapParser, builds the shared OkHttp client that loadUrlToByteArray uses, and reads the build
 * number that crash reports include, all before calling super.create(). dispose() shuts down the
 * client's threads and clears those static hooks. loadUrlToByteArray and updateLocalAssets do
 * their network work off the render thread and hand results back through Gdx.app.postRunnable. The
 * asset update downloads a zip, stores each file under a hashed name, then rebuilds the asset
 * manager.
 */
package com.tellelor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.StreamUtils;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.network.WebSocketClient;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.TextureCacheImpl;
import com.tellelor.util.Crypto;
import com.tellelor.util.CryptoImpl;
import com.tellelor.util.DateFormatter;
import com.tellelor.util.DateParser;
import com.tellelor.util.NumberFormatter;
import com.tellelor.util.PixmapParser;
import com.tellelor.util.RemoteContentUtil;
import com.tellelor.util.StreamUtil;
import com.tellelor.util.StringEscapeUtil;
import com.tellelor.util.StringUtil;
import com.tellelor.util.TextNormalizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

/**
 * An extended application with logging functionality. The
 * {@link WebSocketClient} and {@link OkHttpClient} classes used to communicate
 * with the game's HTTP and WS servers. Also it contains methods for
 * <ul>
 * <li>downloading of bytes, strings</li>
 * <li>capturing snapshots from current state of the screen</li>
 * <li>uploading images from media</li>
 * </ul>
 */
public abstract class JavaExApp extends App {

  /** the HTTP client instance */
  public OkHttpClient client;

  /** the crypto instance */
  private Crypto crypto = new CryptoImpl();

  /**
   * If no server domain is known yet, determineActiveDomain runs first and the client is built
   * inside its runnable. Exceptions there go to GU.handleException instead of out of run(). When a
   * domain is already set, the client is built at once and exceptions reach the caller.
   */
  @Override
  public void createWebSocketClient(final ArgCallback<AbstractWebSocketClient> initCallback,
                                    final ArgCallback<AbstractWebSocketClient> openCallback) throws Exception {
    if (getServerDomain() == null) {
      determineActiveDomain(new Runnable() {
        public void run() {
          try {
            WebSocketClient client = new WebSocketClient(getServerURL(), openCallback);
            initCallback.call(client);
          } catch (Exception e) {
            GU.handleException(e);
          }
        }
      });
    } else {
      initCallback.call(new WebSocketClient(getServerURL(), openCallback));
    }
  }

  /**
   * Builds a new client on every call. create() passes 10 seconds for the shared client and
   * updateLocalAssets passes 3600 seconds (one hour) for the archive download. Connect and write
   * timeouts stay fixed at 5 seconds.
   */
  public OkHttpClient createOkHttpClient(long readTimeoutSeconds) throws Exception {
    // Use the platform's default trust store for certificate validation
    TrustManagerFactory trustManagerFactory = TrustManagerFactory
        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // A null KeyStore makes the factory use the platform's default trusted certificates. The first
    // trust manager is then cast to X509TrustManager, as OkHttp's sslSocketFactory overload
    // requires.
    trustManagerFactory.init((KeyStore) null);
    final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

    final SSLContext sslContext = SSLContext.getInstance("SSL");
    // Passing null key managers means no client certificate is offered. The single trust manager
    // above is the one handed to OkHttp below, so both see the same trust decisions.
    sslContext.init(null, new X509TrustManager[] { trustManager }, new SecureRandom());
    final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

    // The fallback spec allows TLS 1.0 through 1.2 but only the four listed ECDHE_ECDSA cipher
    // suites.
    ConnectionSpec compatible = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
        .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
        .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
            CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA)
        .build();

    // OkHttp tries the specs in list order: MODERN_TLS, then the fallback spec. CLEARTEXT lets
    // plain http URLs connect too.
    return new OkHttpClient.Builder()
        .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, compatible, ConnectionSpec.CLEARTEXT))
        .sslSocketFactory(sslSocketFactory, trustManager)
        .connectTimeout(5, TimeUnit.SECONDS).readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.SECONDS).build();
  }

  /**
   * Downloads the assets archive from the given URL and extracts its entries
   * into local storage. The method is executed in a thread.
   * 
   * @param url the URL where to retrieve the assets from
   */
  @Override
  public void updateLocalAssets(final String url, final Callback callback) {
    // Runs on a fresh thread because the download uses a blocking execute() call and the archive
    // may be large. The render thread stays free meanwhile.
    Thread t = new Thread(new Runnable() {
      public void run() {
        showUpdateLocalAssetsProgressBar();
        // download copy of assets from server
        try {
          Request request = new Request.Builder().url(url).build();
          Response response = createOkHttpClient(3600).newCall(request).execute();
          if (!response.isSuccessful()) {
            response.close();
            // The status code is read after close(). The code is already known at that point, so
            // the message still includes it.
            throw new Exception("Error occurred when requesting url: " + url + " , code: " + response.code());
          }

          // The whole archive is saved to local storage first, so extraction reads a complete file
          // rather than the network stream.
          FileHandle tempFile = Gdx.files.local("assets.zip");
          try (InputStream in = response.body().byteStream()) {
            tempFile.write(in, false);
          }

          // extract all files to a temporary directory
          InputStream in = tempFile.read();
          try {
            ZipInputStream zin = new ZipInputStream(in);
            try {
              for (ZipEntry en; (en = zin.getNextEntry()) != null;) {
                if (en.isDirectory()) {
                  continue;
                }
                // Backslashes become forward slashes before hashing. That way an entry stored as
                // a\b.png and one stored as a/b.png produce the same tmp/<hash>.local file.
                // Directory entries were skipped above, so only files get written.
                String name = crypto.md5(en.getName().replace('\\', '/')) + ".local";
                try (OutputStream out = Gdx.files.local("tmp/" + name).write(false)) {
                  // Copies only the current entry's bytes. ZipInputStream reports end of stream at
                  // the entry boundary, and closeEntry then advances to the next one.
                  StreamUtils.copyStream(zin, out);
                }
                zin.closeEntry();
              }
            } finally {
              zin.close();
            }
          } finally {
            in.close();
          }

          // The downloaded archive is removed only after every entry has been extracted. A failure
          // before this point leaves assets.zip in place.
          tempFile.delete();

          // Reloading assets is posted to the render thread because libGDX textures need the GL
          // context. The callback runs only after localAssetsUpdated completes without throwing.
          Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
              try {
                localAssetsUpdated();

                if (callback != null) {
                  callback.call();
                }
              } catch (Exception e) {
                GU.handleException(e);
              }
            }
          });
        } catch (Exception e) {
          // Runs on the download thread, not the render thread. Both this path and
          // localAssetsUpdated hide the progress bar, so it is closed either way.
          localAssetsUpdateFailed(e);
          GU.handleException(e);
        }
      }
    });

    t.start();
  }

  protected void localAssetsUpdateFailed(Exception e) {
    hideUpdateLocalAssetsProgressBar();
  }

  protected void localAssetsUpdated() throws Exception {
    hideUpdateLocalAssetsProgressBar();
    // The old assets are disposed before am is replaced. The new manager then queues every entry
    // from listPreloadAssets by path and type.
    disposeAsset();
    am = new AssetManager();
    for (Map.Entry<String, Class> it : listPreloadAssets().entrySet()) {
      am.load(it.getKey(), it.getValue());
    }
    // finishLoading blocks until everything queued is loaded, so initAsset and loadingCompleted
    // can read the assets directly.
    am.finishLoading();
    initAsset();
    loadingCompleted();
  }

  @Override
  public void loadUrl(String url, final ArgCallback<String> cb) {
    loadUrlToByteArray(url, new ArgCallback<byte[]>() {
      public void call(byte[] arg) throws Exception {
        if (cb != null) {
          // Null, meaning a failed request, is passed through unchanged. Otherwise the bytes are
          // decoded as UTF-8. The callback runs on the render thread because loadUrlToByteArray
          // wraps it that way.
          cb.call(arg == null ? null : new String(arg, "utf8"));
        }
      }
    });
  }

  @Override
  public void loadUrlToByteArray(String url, final ArgCallback<byte[]> callback) {
    Request request = new Request.Builder().url(url).build();
    // The callers touch the stage, so the callback runs on the render thread.
    final ArgCallback<byte[]> cb = callback == null ? null : bytes -> Gdx.app.postRunnable(() -> {
      try {
        callback.call(bytes);
      } catch (Exception e) {
        e.printStackTrace();
      }
    });

    // Uses the client field, so create() must have run. The request is queued and both outcomes
    // arrive on OkHttp's dispatcher threads.
    client.newCall(request).enqueue(new okhttp3.Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        e.printStackTrace();

        if (cb != null) {
          try {
            // A network failure reaches the callback as null, the same value a non-2xx response or
            // a missing body produces.
            cb.call(null);
          } catch (Exception e2) {
            e2.printStackTrace();
          }
        }
      }

      @Override
      public void onResponse(Call call, Response response) {
        if (cb != null) {
          try {
            // try-with-resources closes the body after bytes() has read it fully into memory,
            // including on the non-2xx path.
            try (ResponseBody body = response.body()) {
              if (!response.isSuccessful()) {
                cb.call(null);
              } else {
                cb.call(body == null ? null : body.bytes());
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });
  }

  @Override
  public void shareScreen() {
    // With no authenticator there is nowhere to send the image, so nothing is captured.
    if (getFacebookAuthenticator() == null) {
      return;
    }

    GU.schedule(new Runnable() {
      public void run() {
        // capture the current back buffer as RGBA pixels
        byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, Gdx.graphics.getBackBufferWidth(),
                                                         Gdx.graphics.getBackBufferHeight(), true);

        Pixmap pixmap = new Pixmap(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(),
                                   Pixmap.Format.RGBA8888);
        // getFrameBufferPixels with flipY true returns 4 bytes per pixel with the top row first.
        // That matches the RGBA8888 pixmap's layout, so a straight byte copy fills it.
        BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
          // The PNG encoder's starting buffer is 1.5 bytes per pixel. For a 1080x1920 back buffer
          // that is 3,110,400 bytes.
          final int bufferSize = (int) (pixmap.getWidth() * pixmap.getHeight() * (1.5f));
          PixmapIO.PNG writer = new PixmapIO.PNG(bufferSize); // Guess at deflated size.
          try {
            // The rows were already flipped during capture. Flipping again here would store the
            // image upside down.
            writer.setFlipY(false);
            writer.write(out, pixmap);
          } finally {
            writer.dispose();
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          StreamUtil.safeClose(out);
        }

        pixmap.dispose();
        getFacebookAuthenticator().shareScreenShot(out.toByteArray());
      }
    }, 1f);

  }

  @Override
  public void logExceptionToServer(Throwable e) {
    // Builds a plain-text report: time, build, platform, release code, then the nickname and place
    // path when present, then the stack trace.
    StringWriter s = new StringWriter();
    PrintWriter w = new PrintWriter(s);

    Date now = new Date();
    w.println("Time: " + now);
    w.println("Build: " + buildNumber);
    w.println("Platform: " + getPlatform());
    w.println("Version: " + getReleaseCode());

    CPlayer player = getCPlayer();
    if (player != null) {
      w.println("NickName: " + player.getNickName());
    }

    Place place = GU.currentPlace;
    if (place != null) {
      w.println("Place: " + place.getPathAsString(0));
    }

    e.printStackTrace(w);

    // The whole report is URL-escaped into the result query parameter of a GET to
    // crash_report.jsp. The null callback means the response is ignored.
    String url = GU.getServerHttpURL() + "/crash_report.jsp?result=" + StringEscapeUtil.escapeUrl(s.toString());
    try {
      loadUrl(url, null);
    } catch (Exception x) {
      x.printStackTrace();
    }
  }

  @Override
  public void submit(Runnable runnable) {
    // Each runnable gets its own new thread; nothing is pooled or queued.
    Thread t = new Thread(runnable);
    t.start();
  }

  @Override
  public void uploadAvatar(final boolean fromCamera, final Callback cb) {
    long balance = GU.getCPlayer().getChipBalance();
    // Uploading needs a chip balance of at least 250. Below that, only an alert is shown and no
    // dialog opens.
    if (balance < 250) {
      GU.alert(GU.getString("CHANGE_AVATAR.BALANCE_NOT_ENOUGH"), 0);
    } else {
      GU.confirm(GU.getString("CHANGE_AVATAR.CONFIRM_UPLOAD"), "YES", "NO", new Callback() {
        public void call() {
          GalleryChooser.Callback chooserCallback = new GalleryChooser.Callback() {
            @Override
            public void call(byte[] data) {
              // When the chooser returns null data, nothing is resized or sent.
              if (data == null) {
                return;
              }

              final byte[] fitData = fitImageData(data, 96);

              try {
                // The message body is the short -1 followed by the 96x96 PNG bytes. The reply's
                // first short becomes the player's avatar id before cb runs.
                OutboundMessage mo = new OutboundMessage("BUY_AVATAR");
                mo.writeShort((short) (-1));
                mo.write(fitData);
                GU.send(mo, new ResponseProcessor() {
                  public void process(InboundMessage resp) throws Exception {
                    CPlayer cPlayer = GU.getCPlayer();
                    short avatarId = resp.readShort();
                    cPlayer.setAvatarId(avatarId);
                    if (cb != null) {
                      cb.call();
                    }
                  }
                }, true, true);
              } catch (Exception e) {
                GU.handleException(e);
              }
            }
          };

          String title = GU.getString("CHANGE_AVATAR.UPLOAD_TITLE");
          getGalleryChooser().showChooserDialog(title, fromCamera, chooserCallback);
        }
      });
    }
  }

  /**
   * Images no larger than size in both dimensions come back unchanged. Larger ones are scaled so
   * the shorter side equals size, centred, cropped to a size x size square and re-encoded as PNG.
   * Any encoding failure returns the original bytes.
   */
  public static byte[] fitImageData(byte[] data, int size) {
    Pixmap source = new Pixmap(data, 0, data.length);
    if (source.getWidth() <= size && source.getHeight() <= size) {
      source.dispose();
      return data;
    }

    int w;
    int h;
    if (source.getWidth() < source.getHeight()) {
      w = size;
      // Integer division truncates. A 50x300 source with size 96 gives w=96 and h=300*96/50=576.
      h = source.getHeight() * size / source.getWidth();
    } else {
      h = size;
      // A 200x100 source with size 96 gives h=96 and w=200*96/100=192.
      w = source.getWidth() * size / source.getHeight();
    }

    Pixmap fitted = new Pixmap(size, size, Pixmap.Format.RGBA8888);

    // Negative offsets crop evenly from both sides. With w=192, x=(96-192)/2=-48, so 48 columns
    // are cut on the left and the rest overflow on the right. A side below size but exceeded by
    // the other is scaled up to fill.
    fitted.drawPixmap(source, 0, 0, source.getWidth(), source.getHeight(), (size - w) / 2, (size - h) / 2, w, h);
    source.dispose();

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      int bufferSize = (int) (fitted.getWidth() * fitted.getHeight() * (1.5f));
      PixmapIO.PNG writer = new PixmapIO.PNG(bufferSize); // Guess at deflated size.
      try {
        writer.setFlipY(false);
        writer.write(out, fitted);
        StreamUtil.safeClose(out);
        // data is replaced only after the write succeeds. If anything throws earlier, the caller
        // gets the input bytes back.
        data = out.toByteArray();
      } finally {
        writer.dispose();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    fitted.dispose();

    return data;
  }

  @Override
  public void create() {

    // All formatting hooks use Locale.US, so output does not change with the device locale. A null
    // date formats to null.
    StringUtil.setDateFormatter(new DateFormatter() {
      @Override
      public String format(Date date, String format) {
        if (date == null) {
          return null;
        }
        return new SimpleDateFormat(format, Locale.US).format(date);
      }
    });

    StringUtil.setDateParser(new DateParser() {
      @Override
      public Date parse(String source, String format) {
        // A null source or text that does not match the pattern both give null instead of an
        // exception.
        if (source == null) {
          return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        try {
          return sdf.parse(source);
        } catch (ParseException e) {
          return null;
        }
      }
    });

    StringUtil.setNumberFormatter(new NumberFormatter() {
      @Override
      public String format(double number, String format) {
        // With DecimalFormatSymbols for Locale.US, a pattern like #,##0.00 always uses a comma for
        // grouping and a dot for the decimal point.
        DecimalFormat nf = new DecimalFormat(format, new DecimalFormatSymbols(Locale.US));
        return nf.format(number);
      }

      @Override
      public String format(long number, String format) {
        DecimalFormat nf = new DecimalFormat(format, new DecimalFormatSymbols(Locale.US));
        return nf.format(number);
      }
    });

    StringUtil.setTextNormalizer(new TextNormalizer() {
      @Override
      public String normalize(String text) {
        // NFC joins base letters with their combining marks. For example, e followed by a
        // combining acute becomes the single character é.
        return Normalizer.normalize(text, Normalizer.Form.NFC);
      }
    });

    // Decodes synchronously on the calling thread. Decoding and callback exceptions are only
    // printed, and with a null callback nothing is decoded.
    PixmapParser.setInstance(new PixmapParser.IPixmapParser() {
      @Override
      public void parse(byte[] data, ArgCallback<Pixmap> callback) {
        if (callback != null) {
          try {
            callback.call(new Pixmap(data, 0, data.length));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });

    try {
      // If creation fails, client stays null and loadUrlToByteArray cannot be used.
      client = createOkHttpClient(10);
    } catch (Exception e) {
      e.printStackTrace();
    }

    tc = new TextureCacheImpl();

    // Read build number
    try {
      // A missing buildNumber key leaves buildNumber null, and the crash report then prints
      // "Build: null".
      try (InputStream in = Gdx.files.internal("version.properties").read()) {
        Properties pp = new Properties();
        pp.load(in);
        buildNumber = pp.getProperty("buildNumber");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // The hooks, client, tc and buildNumber are set before this call, so they are in place for
    // anything super.create() starts.
    super.create();

    try {
      RemoteContentUtil.removeOldContent();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void dispose() {
    super.dispose();

    // shutdown stops the dispatcher's executor from accepting new calls; already queued calls may
    // still finish.
    client.dispatcher().executorService().shutdown();

    // Clears each static hook that create() installed, resetting StringUtil and PixmapParser.
    StringUtil.setDateFormatter(null);
    StringUtil.setDateParser(null);
    StringUtil.setNumberFormatter(null);
    StringUtil.setTextNormalizer(null);
    PixmapParser.setInstance(null);
  }

  @Override
  public Crypto getCrypto() {
    // Returns the same CryptoImpl instance that asset extraction uses for hashing entry names.
    return crypto;
  }

  /**
   * Paired with hideUpdateLocalAssetsProgressBar, which runs on both the success and failure paths
   * of the asset update.
   */
  public void showUpdateLocalAssetsProgressBar() {
    GU.showProgressBar(3600);
  }

  public void hideUpdateLocalAssetsProgressBar() {
    GU.hideProgressBar();
  }
}
