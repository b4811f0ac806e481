/*
 * Indexes archive resources by file name, the href after its last '/', so lookups ignore folders,
 * and answers searches by media type. Two resources sharing a file name in different folders
 * collide, and the one added later replaces the earlier. The single-type searches compare media
 * types by reference, while findByMediaTypes goes through List.contains and so MediaType.equals,
 * which matches by name.
 */
package epub.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Manifest implements Serializable {
    private int nextId;
    private Map<String, Resource> resourcesByHref;

    public Manifest() {
        nextId = 1;
        resourcesByHref = new HashMap<>();
    }

    private Collection<Resource> getAllResources() {
        return resourcesByHref.values();
    }

    public final Resource findFirstByMediaType(MediaType mediaType) {
        Resource resource;
        Iterator iterator = resourcesByHref.values().iterator();
        do {
            if (!iterator.hasNext()) {
                return null;
            }
            resource = (Resource) iterator.next();
        } while (resource.getMediaType() != mediaType);
        return resource;
    }

    public final Resource addResource(Resource resource) {
        resourcesByHref.put(resource.getFileName(), resource);
        return resource;
    }

    public final Resource findByHref(String href) {
        // Example: 'OEBPS/Text/ch1.xhtml' looks up 'ch1.xhtml', the same key addResource used.
        int i = href.lastIndexOf('/');
        return resourcesByHref.get(i == -1 ? href : href.substring(i + 1));
    }

    public final List findByMediaTypes(MediaType[] mediaTypes) {
        List result = new ArrayList();
        if (mediaTypes != null) {
            List searchTypes = Arrays.asList(mediaTypes);
            for (Resource resource : getAllResources()) {
                if (searchTypes.contains(resource.getMediaType())) {
                    result.add(resource);
                }
            }
        }
        return result;
    }

    public final List findAllByMediaType(MediaType mediaType) {
        List result = new ArrayList();
        if (mediaType != null) {
            for (Resource resource : getAllResources()) {
                if (resource.getMediaType() == mediaType) {
                    result.add(resource);
                }
            }
        }
        return result;
    }
}
