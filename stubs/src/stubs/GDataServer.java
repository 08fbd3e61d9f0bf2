package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * A stand-in for the GData server, not the real thing. It serves the files stored under
 * {@code stubs/data/<host>/<path>} (an Atom document may be stored as {@code <path>.xml}, a file
 * for one query as {@code <path>?<query>}), where
 * the first segment of a request path is the public host, so that the app's rewrite rule
 * {@code rewrite.<host>=http://127.0.0.1:<port>/<host>} lands here. Writes are kept in memory:
 * <ul>
 * <li>GET of a feed with {@code q} keeps only the entries whose title, description or keywords
 * contain it and, with {@code time}, that were published within that period. GET of a path with
 * no file serves the entry of the parent feed whose edit link is that path.
 * <li>POST to a feed adds the entry it carries (an entry carrying only a video id gets the stored
 * video entry) with a new id, edit link and publication time, and answers 201 with it; a
 * duplicate favorite is a 400. POST to {@code .../videos/<id>/ratings} counts a like or dislike on
 * the video.
 * <li>PUT replaces the elements of an entry that the body names; DELETE removes an entry.
 * <li>POST to {@code .../devices/register} answers a plain device id and key.
 * <li>POST to the music service's {@code videodata} answers the stored data of the asked videos.
 * <li>POST to the resumable uploads feed keeps the video's metadata and answers with an upload
 * address ({@code Location}); a PUT of the file there adds the video to the user's uploads feed.
 * </ul>
 * Any token is accepted, except the ones a test marks with {@link #rejectToken}, which get a 401.
 * Every request is recorded ({@link #getRequests}).
 */
public class GDataServer {

  static final String ATOM = "http://www.w3.org/2005/Atom";
  static final String YT = "http://gdata.youtube.com/schemas/2007";
  static final String MEDIA = "http://search.yahoo.com/mrss/";
  static final String OPENSEARCH = "http://a9.com/-/spec/opensearch/1.1/";

  /** One request as the server saw it. */
  public static final class Request {
    public final String method;
    /** The path (starting with the host segment) and the query, if any. */
    public final String uri;
    public final String body;
    public final String authorization;

    Request(String method, String uri, String body, String authorization) {
      this.method = method;
      this.uri = uri;
      this.body = body;
      this.authorization = authorization;
    }

    @Override
    public String toString() {
      return method + " " + uri;
    }
  }

  private final HttpServer server;
  private final File dataDir;
  private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
  private final Map<String, Document> documents = new HashMap<String, Document>();
  private final Set<String> rejectedTokens = new HashSet<String>();
  private int nextId = 1;
  /** Metadata of the uploads whose file has not come yet, by upload address. */
  private final Map<String, String> pendingUploads = new HashMap<String, String>();
  static final String UPLOADS_HOST = "uploads.gdata.youtube.com";

  private GDataServer(int port, File dataDir) throws IOException {
    this.dataDir = dataDir;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** Starts a server on the port (0 picks a free one) serving {@code stubs/data}. */
  public static GDataServer start(int port) throws IOException {
    return new GDataServer(port, new File("stubs/data"));
  }

  public static void main(String[] args) throws IOException {
    GDataServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println("GData stand-in on port " + server.getPort());
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  /** The base to set as {@code rewrite.<host>} for the given public host. */
  public String getBase(String host) {
    return "http://127.0.0.1:" + getPort() + "/" + host;
  }

  public void stop() {
    server.stop(0);
  }

  public List<Request> getRequests() {
    synchronized (requests) {
      return new ArrayList<Request>(requests);
    }
  }

  public void clearRequests() {
    requests.clear();
  }

  /** Requests carrying this token get a 401 from now on. */
  public synchronized void rejectToken(String token) {
    rejectedTokens.add(token);
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    String method = exchange.getRequestMethod();
    URI uri = exchange.getRequestURI();
    String path = uri.getRawPath().substring(1);
    String query = uri.getRawQuery();
    byte[] bytes = exchange.getRequestBody().readAllBytes();
    String body = new String(bytes, StandardCharsets.UTF_8);
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    requests.add(new Request(method, "/" + path + (query == null ? "" : "?" + query), body,
        authorization));
    try {
      if (authorization != null
          && rejectedTokens.contains(authorization.substring(authorization.indexOf('=') + 1))) {
        sendText(exchange, 401, "Token invalid");
      } else if (method.equals("GET")) {
        get(exchange, path, query);
      } else if (method.equals("POST") && path.endsWith("/devices/register")) {
        sendText(exchange, 200, "DeviceId=stub-device\nDeviceKey=c3R1Yi1kZXZpY2Uta2V5\n");
      } else if (method.equals("POST") && path.startsWith(UPLOADS_HOST + "/resumable/")) {
        uploadDestination(exchange, body);
      } else if (method.equals("PUT") && path.startsWith(UPLOADS_HOST + "/upload/")) {
        upload(exchange, path);
      } else if (method.equals("POST") && path.endsWith("/ratings")) {
        rate(exchange, path.substring(0, path.length() - "/ratings".length()), body);
      } else if (method.equals("POST") && path.endsWith("/mobile/videodata")) {
        musicVideoData(exchange, path, bytes);
      } else if (method.equals("POST") && new File(dataDir, path).isFile()) {
        // A stored plain file answers a POST to its path too (the music service's artists).
        send(exchange, 200, contentType(path), Files.readAllBytes(new File(dataDir, path).toPath()));
      } else if (method.equals("POST")) {
        post(exchange, path, body);
      } else if (method.equals("PUT")) {
        put(exchange, path, body);
      } else if (method.equals("DELETE")) {
        delete(exchange, path);
      } else {
        sendText(exchange, 405, "");
      }
    } catch (Exception e) {
      sendText(exchange, 500, String.valueOf(e));
    }
  }

  private void get(HttpExchange exchange, String path, String query) throws Exception {
    Document document = document(path);
    if (document == null) {
      Element entry = findEntry(path);
      if (entry != null) {
        send(exchange, 200, "application/atom+xml", serialize(entry));
        return;
      }
      File file = new File(dataDir, path + (query == null ? "" : "?" + query));
      if (!file.isFile()) {
        file = new File(dataDir, path);
      }
      String range = exchange.getRequestHeaders().getFirst("Range");
      if (file.isFile() && range != null && range.matches("bytes=\\d+-")) {
        // Media is read by ranges: "bytes=<from>-" answers 206 with the rest of the file.
        byte[] all = Files.readAllBytes(file.toPath());
        int from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), all.length);
        exchange.getResponseHeaders().set("Content-Range",
            "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
        send(exchange, 206, contentType(path), Arrays.copyOfRange(all, from, all.length));
      } else if (file.isFile()) {
        send(exchange, 200, contentType(path), Files.readAllBytes(file.toPath()));
      } else {
        sendText(exchange, 404, "Not found");
      }
      return;
    }
    String q = parameter(query, "q");
    if (q != null && document.getDocumentElement().getLocalName().equals("feed")) {
      document = (Document) document.cloneNode(true);
      List<Element> entries = children(document.getDocumentElement(), ATOM, "entry");
      Instant since = since(parameter(query, "time"));
      int kept = 0;
      for (Element entry : entries) {
        if (matches(entry, q.toLowerCase(Locale.US)) && !Instant.parse(
            child(entry, ATOM, "published").getTextContent().trim()).isBefore(since)) {
          kept++;
        } else {
          entry.getParentNode().removeChild(entry);
        }
      }
      setTotal(document.getDocumentElement(), kept);
    }
    send(exchange, 200, "application/atom+xml", serialize(document.getDocumentElement()));
  }

  private void post(HttpExchange exchange, String path, String body) throws Exception {
    Document feed = document(path);
    if (feed == null || !feed.getDocumentElement().getLocalName().equals("feed")) {
      sendText(exchange, 404, "No such feed");
      return;
    }
    Element posted = parse(body.getBytes(StandardCharsets.UTF_8)).getDocumentElement();
    Element entry;
    Element postedId = child(posted, ATOM, "id");
    Document video = postedId == null ? null
        : document(host(path) + "/feeds/api/videos/" + postedId.getTextContent().trim());
    if (video != null) {
      String videoId = postedId.getTextContent().trim();
      if (path.endsWith("/favorites")) {
        for (Element existing : children(feed.getDocumentElement(), ATOM, "entry")) {
          if (videoId.equals(videoId(existing))) {
            sendText(exchange, 400, "Already a favorite");
            return;
          }
        }
      }
      entry = (Element) feed.importNode(video.getDocumentElement(), true);
    } else {
      entry = (Element) feed.importNode(posted, true);
    }
    String id = "n" + nextId++;
    String self = "http://" + path + "/" + id;
    setText(entry, ATOM, "id", "tag:stub:" + id);
    if (child(entry, ATOM, "author") == null) {
      Element author = feed.createElementNS(ATOM, "author");
      Element name = feed.createElementNS(ATOM, "name");
      name.setTextContent("stub_user");
      author.appendChild(name);
      entry.appendChild(author);
    }
    if (child(entry, ATOM, "published") == null) {
      setText(entry, ATOM, "published", Instant.now().toString());
    }
    if (child(entry, ATOM, "updated") == null) {
      setText(entry, ATOM, "updated", Instant.now().toString());
    }
    if (path.endsWith("/playlists")) {
      String playlist = host(path) + "/feeds/api/playlists/" + id;
      Element content = feed.createElementNS(ATOM, "content");
      content.setAttribute("type", "application/atom+xml;type=feed");
      content.setAttribute("src", "http://" + playlist);
      entry.appendChild(content);
      setText(entry, YT, "yt:playlistId", id);
      Element title = child(posted, ATOM, "title");
      documents.put(playlist, parse(("<feed xmlns='" + ATOM + "' xmlns:openSearch='" + OPENSEARCH
          + "' xmlns:yt='" + YT + "'><title>" + escape(title == null ? "" : title.getTextContent())
          + "</title><author><name>stub_user</name></author><link rel='self' href='http://"
          + playlist + "'/><yt:playlistId>" + id + "</yt:playlistId>"
          + "<openSearch:totalResults>0</openSearch:totalResults></feed>")
          .getBytes(StandardCharsets.UTF_8)));
    }
    for (Element link : children(entry, ATOM, "link")) {
      if ("edit".equals(link.getAttribute("rel"))) {
        entry.removeChild(link);
      }
    }
    Element edit = feed.createElementNS(ATOM, "link");
    edit.setAttribute("rel", "edit");
    edit.setAttribute("href", self);
    entry.appendChild(edit);
    feed.getDocumentElement().appendChild(entry);
    setTotal(feed.getDocumentElement(), children(feed.getDocumentElement(), ATOM, "entry").size());
    send(exchange, 201, "application/atom+xml", serialize(entry));
  }

  /**
   * Answers a MobileGetMusicVideoDataRequest (protobuf: strings, the video ids in field 2) with the
   * MobileMusicVideoData stored as {@code <path>/<id>} for each asked id that has one (field 1).
   */
  private void musicVideoData(HttpExchange exchange, String path, byte[] request)
      throws IOException {
    ByteArrayOutputStream answer = new ByteArrayOutputStream();
    for (int i = 0; i < request.length; ) {
      int field = request[i++] >> 3;
      int length = 0;
      for (int shift = 0; ; shift += 7) {
        length |= (request[i] & 0x7f) << shift;
        if (request[i++] >= 0) {
          break;
        }
      }
      File stored = new File(dataDir, path + "/" + new String(request, i, length, "UTF-8"));
      i += length;
      if (field == 2 && stored.isFile()) {
        byte[] data = Files.readAllBytes(stored.toPath());
        answer.write(10);
        int n = data.length;
        for (; n >= 0x80; n >>>= 7) {
          answer.write(n & 0x7f | 0x80);
        }
        answer.write(n);
        answer.write(data);
      }
    }
    send(exchange, 200, "application/octet-stream", answer.toByteArray());
  }

  /** Keeps the video's metadata and answers with the address to send the file to. */
  private void uploadDestination(HttpExchange exchange, String metadata) throws IOException {
    String id = "up" + nextId++;
    pendingUploads.put(UPLOADS_HOST + "/upload/" + id, metadata);
    exchange.getResponseHeaders().set("Location", "http://" + UPLOADS_HOST + "/upload/" + id);
    sendText(exchange, 201, "");
  }

  /**
   * Takes the file sent to an upload address: the kept metadata, titled and given the upload's
   * video id, becomes a new entry of the user's uploads feed.
   */
  private void upload(HttpExchange exchange, String path) throws Exception {
    String metadata = pendingUploads.get(path);
    if (metadata == null) {
      sendText(exchange, 404, "No such upload");
      return;
    }
    Document entry = parse(metadata.getBytes(StandardCharsets.UTF_8));
    Element group = child(entry.getDocumentElement(), MEDIA, "group");
    Element mediaTitle = child(group, MEDIA, "title");
    setText(entry.getDocumentElement(), ATOM, "title",
        mediaTitle == null ? "" : mediaTitle.getTextContent());
    setText(group, YT, "yt:videoid", path.substring(path.lastIndexOf('/') + 1));
    post(exchange, "gdata.youtube.com/feeds/api/users/default/uploads",
        new String(serialize(entry.getDocumentElement()), StandardCharsets.UTF_8));
  }

  private void put(HttpExchange exchange, String path, String body) throws Exception {
    Element entry = findEntry(path);
    if (entry == null) {
      Document document = document(path);
      entry = document == null ? null : document.getDocumentElement();
    }
    if (entry == null) {
      sendText(exchange, 404, "Not found");
      return;
    }
    replace(entry, parse(body.getBytes(StandardCharsets.UTF_8)).getDocumentElement());
    send(exchange, 200, "application/atom+xml", serialize(entry));
  }

  private void delete(HttpExchange exchange, String path) throws Exception {
    Element entry = findEntry(path);
    if (entry == null) {
      sendText(exchange, 404, "Not found");
      return;
    }
    Element feed = (Element) entry.getParentNode();
    feed.removeChild(entry);
    setTotal(feed, children(feed, ATOM, "entry").size());
    sendText(exchange, 200, "");
  }

  private void rate(HttpExchange exchange, String videoPath, String body) throws Exception {
    Document video = document(videoPath);
    if (video == null) {
      sendText(exchange, 404, "Not found");
      return;
    }
    Element rating = child(video.getDocumentElement(), YT, "rating");
    if (rating == null) {
      rating = video.createElementNS(YT, "yt:rating");
      video.getDocumentElement().appendChild(rating);
    }
    String attribute = body.contains("dislike") ? "numDislikes" : "numLikes";
    String count = rating.getAttribute(attribute);
    rating.setAttribute(attribute,
        String.valueOf((count.isEmpty() ? 0 : Integer.parseInt(count)) + 1));
    send(exchange, 201, "application/atom+xml", body.getBytes(StandardCharsets.UTF_8));
  }

  /** The Atom document stored (or changed) at a path, or null. */
  private Document document(String path) throws Exception {
    Document document = documents.get(path);
    if (document == null) {
      File file = new File(dataDir, path + ".xml");
      if (!file.isFile()) {
        return null;
      }
      document = parse(Files.readAllBytes(file.toPath()));
      documents.put(path, document);
    }
    return document;
  }

  /** The entry of the parent feed whose edit link is this path (or whose video id ends it). */
  private Element findEntry(String path) throws Exception {
    int slash = path.lastIndexOf('/');
    if (slash < 0) {
      return null;
    }
    Document feed = document(path.substring(0, slash));
    if (feed == null || !feed.getDocumentElement().getLocalName().equals("feed")) {
      return null;
    }
    String last = path.substring(slash + 1);
    for (Element entry : children(feed.getDocumentElement(), ATOM, "entry")) {
      for (Element link : children(entry, ATOM, "link")) {
        if ("edit".equals(link.getAttribute("rel"))
            && link.getAttribute("href").endsWith("/" + path)) {
          return entry;
        }
      }
    }
    for (Element entry : children(feed.getDocumentElement(), ATOM, "entry")) {
      if (last.equals(videoId(entry))) {
        return entry;
      }
    }
    return null;
  }

  private static boolean matches(Element entry, String q) {
    Element title = child(entry, ATOM, "title");
    Element group = child(entry, MEDIA, "group");
    String text = (title == null ? "" : title.getTextContent()) + " "
        + (group == null ? "" : group.getTextContent());
    return text.toLowerCase(Locale.US).contains(q);
  }

  /** The start of a search's time filter ({@code today}, {@code this_week}, {@code this_month}). */
  private static Instant since(String time) {
    int days = "today".equals(time) ? 1 : "this_week".equals(time) ? 7
        : "this_month".equals(time) ? 30 : 0;
    return days == 0 ? Instant.MIN : Instant.now().minus(Duration.ofDays(days));
  }

  private static String videoId(Element entry) {
    Element group = child(entry, MEDIA, "group");
    Element id = group == null ? null : child(group, YT, "videoid");
    return id == null ? null : id.getTextContent().trim();
  }

  /** Replaces the children of target named like the children of source (recursing into groups). */
  private static void replace(Element target, Element source) {
    for (Node node = source.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (!(node instanceof Element)) {
        continue;
      }
      Element given = (Element) node;
      Element existing = child(target, given.getNamespaceURI(), given.getLocalName());
      if (existing != null && child(given, null, null) != null) {
        replace(existing, given);
        continue;
      }
      Node imported = target.getOwnerDocument().importNode(given, true);
      if (existing != null) {
        target.replaceChild(imported, existing);
      } else {
        target.appendChild(imported);
      }
    }
  }

  private static void setTotal(Element feed, int total) {
    Element element = child(feed, OPENSEARCH, "totalResults");
    if (element != null) {
      element.setTextContent(String.valueOf(total));
    }
  }

  private static void setText(Element parent, String ns, String qualifiedName, String text) {
    String local = qualifiedName.substring(qualifiedName.indexOf(':') + 1);
    Element element = child(parent, ns, local);
    if (element == null) {
      element = parent.getOwnerDocument().createElementNS(ns, qualifiedName);
      parent.appendChild(element);
    }
    element.setTextContent(text);
  }

  /** The first child element with this namespace and name (null matches any). */
  private static Element child(Element parent, String ns, String local) {
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && (ns == null || ns.equals(node.getNamespaceURI()))
          && (local == null || local.equals(node.getLocalName()))) {
        return (Element) node;
      }
    }
    return null;
  }

  private static List<Element> children(Element parent, String ns, String local) {
    List<Element> list = new ArrayList<Element>();
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      if (node instanceof Element && ns.equals(node.getNamespaceURI())
          && local.equals(node.getLocalName())) {
        list.add((Element) node);
      }
    }
    return list;
  }

  private static String host(String path) {
    return path.substring(0, path.indexOf('/'));
  }

  private static String parameter(String query, String name) throws IOException {
    if (query == null) {
      return null;
    }
    for (String pair : query.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0 && pair.substring(0, eq).equals(name)) {
        return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
      }
    }
    return null;
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
  }

  private static String contentType(String path) {
    if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
      return "image/jpeg";
    } else if (path.endsWith(".png")) {
      return "image/png";
    } else if (path.endsWith(".mp4")) {
      return "video/mp4";
    } else if (path.endsWith(".xml") || path.endsWith(".cat")) {
      return "text/xml";
    }
    return "application/octet-stream";
  }

  private static Document parse(byte[] bytes) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
  }

  private static byte[] serialize(Element element) throws Exception {
    StringWriter writer = new StringWriter();
    javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
    transformer.transform(new DOMSource(element), new StreamResult(writer));
    return writer.toString().getBytes(StandardCharsets.UTF_8);
  }

  private static void sendText(HttpExchange exchange, int status, String text)
      throws IOException {
    send(exchange, status, "text/plain", text.getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange exchange, int status, String type, byte[] body)
      throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    OutputStream out = exchange.getResponseBody();
    out.write(body);
    out.close();
  }
}
