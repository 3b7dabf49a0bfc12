package com.telvora.example;

// SKELETON (to be written)
final class WebJobs {
    static void run(Host host) throws Exception {
    }
}
